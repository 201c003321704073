/*
 * Stores users through ORMLite and treats the row with isLoggedIn true as the signed-in profile.
 * Other users are always saved with the flag cleared, and never when their id equals the
 * profile's, so incoming data cannot overwrite or demote the profile. createOrUpdateUserProfile
 * deletes the current profile before saving the new one as logged in, and
 * deleteAllUsersWithoutUserProfile removes everyone else.
 */
package com.bririlor.inshake.controllers;

import com.j256.ormlite.dao.Dao;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class UserController {

    private Dao<User, String> userDao;

    public UserController() {
        this.userDao = DatabaseManager.getHelper().getUserDao();
    }

    /**
     * When no profile exists, every user is saved, still as not logged in.
     */
    public void createOrUpdateUser(User user) {
        try {
            User userProfile = getUserProfile();
            if (userProfile == null || !user.getId().equals(userProfile.getId())) {
                user.setLoggedIn(false);
                userDao.createOrUpdate(user);
            }
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    public void createAllUsers(Collection<User> user) {
        User userProfile = getUserProfile();
        for (User itemUser : user) {
            if (userProfile != null && itemUser.getId().equals(userProfile.getId())) {
                continue;
            }
            createOrUpdateUser(itemUser);
        }
    }

    /**
     * Deleting first means a profile with a different id is removed rather than left logged in
     * beside the new one. A failing delete is logged inside deleteUserProfile, and the save still
     * runs.
     */
    public void createOrUpdateUserProfile(User user) {
        try {
            deleteUserProfile();
            user.setLoggedIn(true);
            userDao.createOrUpdate(user);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    public void deleteUserProfile() {
        try {
            User userProfile = getUserProfile();
            if (userProfile != null) {
                userDao.delete(userProfile);
            }
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    public void deleteAllUsersWithoutUserProfile() {
        try {
            List<User> users = userDao.queryBuilder().where().eq("isLoggedIn", false).query();
            userDao.delete(users);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    public User getUserById(String _id) {
        try {
            return userDao.queryForId(_id);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
        return null;
    }

    /**
     * Returns the first logged-in row, or null when none exists or the query fails.
     */
    public User getUserProfile() {
        try {
            return userDao.queryBuilder().where().eq("isLoggedIn", true).queryForFirst();
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
        return null;
    }
}
