package com.rentemex.mrblack2;

/**
 * The signed-in user's info as the game receives it.
 */
public class QihooUserInfo {
}
