package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.business.goter.ui.AppViewModel

/** Start route: the app's name on the brand colour. */
@Composable
fun SplashScreen(name: String, vm: AppViewModel, nav: NavHostController) {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
        Text(name, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
    }
}
