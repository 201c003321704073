/*
 * Stores, looks up and deletes recipe comments in the local database. Saving a comment first
 * stores its author through a UserController created alongside this controller, then writes the
 * comment row. Bulk saves attach each comment to its recipe before saving it. SQLException is
 * logged, and lookups then return null.
 */
package com.bririlor.inshake.controllers;

import com.j256.ormlite.dao.Dao;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.Collection;

public class CommentController {

  private Dao<Comment,String> commentDao;

  private UserController mUserController;

  public CommentController(){
    this.commentDao = DatabaseManager.getHelper().getCommentDao();
    this.mUserController = new UserController();
  }

  public void createOrpdateComment(Comment comment){
    try {
      // A comment with no author is saved without touching the user table.
      if (comment.getAuthor() != null) {
        mUserController.createOrUpdateUser(comment.getAuthor());
      }
      commentDao.createOrUpdate(comment);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }

  public void createOrUpdateAllComments(Collection<Comment> comments,Recipe recipe){
    if (comments != null) {
      for ( Comment comment : comments){
        // Each comment is linked to the given recipe before saving, replacing any recipe it
        // carried. A null collection does nothing.
        comment.setRecipe(recipe);
        createOrpdateComment(comment);
      }
    }
  }

  public Comment getCommentById(String _id){
    Comment comment = null;
    try {
      // Returns null both when no comment has this id and when the query fails.
      comment = this.commentDao.queryForId(_id);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
    return comment;
  }

  public void deleteComment(Comment comment){
    try {
      // ORMLite deletes the row that matches the comment's id field.
      this.commentDao.delete(comment);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }
}
