/*
 * Holds no navigation actions, and its private constructor prevents any instance.
 */
package com.eldalix.android.babymonitor3g.ui.help

class FaqAnswerContentFragmentDirections private constructor()
