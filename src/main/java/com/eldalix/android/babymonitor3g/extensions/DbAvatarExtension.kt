package com.eldalix.android.babymonitor3g.extensions

import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.helpers.FileManagerImageResource
import com.eldalix.ttm.backend.database.model.DbAvatar

/** The avatar's picture, or the default avatar when it has none. */
fun DbAvatar.imageResource() = FileManagerImageResource(profileImageName, R.drawable.ic_avatar_default)
