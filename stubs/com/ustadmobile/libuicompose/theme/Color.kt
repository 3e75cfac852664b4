// Stand-in for the maker's theme library, which cannot be had here.
package com.ustadmobile.libuicompose.theme

import androidx.compose.ui.graphics.Color

val black = Color.Black
val white = Color.White
