/*
 * Base for controllers that post events either to the BusProvider bus or to an EventBus the caller
 * supplies.
 */
package com.bririlor.inshake.controllers;

import com.bririlor.inshake.utils.BusProvider;

import org.greenrobot.eventbus.EventBus;

public class BaseController {

  protected void post(Object object){
    BusProvider.getInstance().post(object);
  }

  protected void post(Object object,EventBus bus){
    bus.post(object);
  }

}
