/*
 * Persists recipe directions in the local database and reads them back by id. createAllDirection
 * assigns the owning recipe to each direction and upserts them one by one. SQLException is logged,
 * and a failed lookup returns null.
 */
package com.bririlor.inshake.controllers;

import com.j256.ormlite.dao.Dao;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.models.Direction;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.Collection;

public class DirectionController {

  private Dao<Direction,String> directionDao;

  public DirectionController(){
    this.directionDao = DatabaseManager.getHelper().getDirectionDao();
  }

  public void createOrUpdateDirection(Direction direction){
    try {
      // Inserts a new row, or updates the row that has the same id.
      directionDao.createOrUpdate(direction);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }

  /**
   * Null input saves nothing. If one direction fails, the error is logged and the loop goes on
   * with the rest.
   */
  public void createAllDirection(Collection<Direction> directions,Recipe recipe){
    if (directions != null) {
      for ( Direction direction : directions){
        direction.setRecipe(recipe);
        createOrUpdateDirection(direction);
      }
    }
  }

  public Direction getDirectionById(String _id){
    Direction direction = null;
    try {
      // Also yields null when no direction has this id.
      direction = directionDao.queryForId(_id);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
    return direction;
  }




}
