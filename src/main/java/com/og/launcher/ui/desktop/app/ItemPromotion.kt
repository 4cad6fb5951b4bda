/*
 * Holds one promotion entry: a name, a string value and an integer state.
 */
package com.og.launcher.ui.desktop.app

data class ItemPromotion(
    val name: String,
    val value: String,
    val state: Int
){

}
