package com.valsavik.steven.unizao.bean;

import com.valsavik.steven.unizao.entities.EntityUser;

/**
 * The signed-in user as MyVariable.sUserBean holds it; the same data as EntityUser.
 */
public class UserBean extends EntityUser {
}
