package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.business.goter.ui.AppViewModel
import kotlinx.coroutines.delay

/**
 * Start route: the app's name on the brand colour, then home for a signed-in user (stored token,
 * not guarded by fingerprint unlock) and login for anyone else.
 */
@Composable
fun SplashScreen(name: String, vm: AppViewModel, nav: NavHostController) {
    LaunchedEffect(Unit) {
        delay(800)
        nav.navigate(if (vm.loggedIn) "home" else "login") { popUpTo("splash") { inclusive = true } }
    }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
        Text(name, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
    }
}
