package com.business.goter.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.business.goter.R

/**
 * Operator code → bundled logo drawable. The code is trimmed and upper-cased before the lookup; a few
 * codes without their own artwork map to another code's logo.
 */
@DrawableRes
fun operatorLogoRes(code: String?): Int? = LOGO_BY_CODE[code?.trim()?.uppercase()]

/**
 * Keys must be trimmed upper-case, because lookups are normalised that way. A key in lower case
 * would never match, and a repeated key keeps its last put.
 */
private val LOGO_BY_CODE: Map<String, Int> = buildMap {
    put("AD", R.drawable.opl_ad)
    put("ADEM", R.drawable.opl_adem)
    put("AT", R.drawable.opl_at)
    put("ATP", R.drawable.opl_atp)
    put("BHG", R.drawable.opl_bhg)
    put("BPOS", R.drawable.opl_bpos)
    put("BS", R.drawable.opl_bs)
    put("BSS", R.drawable.opl_bss)
    put("BV", R.drawable.opl_bv)
    put("CESC", R.drawable.opl_cesc)
    put("DGVC", R.drawable.opl_dgvc)
    put("DHBH", R.drawable.opl_dhbh)
    put("DT", R.drawable.opl_dt)
    put("GPR", R.drawable.opl_gpr)
    put("GUJG", R.drawable.opl_gujg)
    put("HESK", R.drawable.opl_hesk)
    put("HPG", R.drawable.opl_hpg)
    put("IMPS", R.drawable.opl_imps)
    put("ING", R.drawable.opl_ing)
    put("JO", R.drawable.opl_jo)
    put("KSEB", R.drawable.opl_kseb)
    put("PVMP", R.drawable.opl_pvmp)
    put("RGPOS", R.drawable.opl_rgpos)
    put("SD", R.drawable.opl_sd)
    put("TNEB", R.drawable.opl_tneb)
    put("TS", R.drawable.opl_ts)
    put("URUP", R.drawable.opl_urup)
    put("VI", R.drawable.opl_vi)
    put("VIPOS", R.drawable.opl_vipos)
    put("VT", R.drawable.opl_vt)
    put("WBSE", R.drawable.opl_wbse)
    // Codes without their own artwork → the logo of a related code.
    listOf("ATLL", "ATLB", "APBF").forEach { put(it, R.drawable.opl_at) }
    listOf("BSLL", "BCLL", "BSNB").forEach { put(it, R.drawable.opl_bs) }
    listOf("JF", "JFPOS").forEach { put(it, R.drawable.opl_jo) }
    // These four codes share opl_bses, a drawable that no code of its own points to.
    listOf("BSYP", "BSYD", "BSRP", "BSRD").forEach { put(it, R.drawable.opl_bses) }
}

/** Logo for an operator code: [imageUrl] if it is not blank, else the bundled asset, else (when
 * [showFallback]) a generated monogram initial tile. */
@Composable
fun OperatorLogo(code: String?, contentDescription: String?, size: Dp, imageUrl: String? = null, showFallback: Boolean = true) {
    // Corner radius is a quarter of the side, e.g. 48dp → 12dp.
    val shape = RoundedCornerShape(size / 4)
    val mod = Modifier
        .size(size)
        .clip(shape)
        .background(Color.White)
        .border(1.dp, DLine, shape)
    when {
        // A blank or null URL falls through to the bundled asset instead of loading nothing.
        !imageUrl.isNullOrBlank() -> AsyncImage(model = imageUrl, contentDescription = contentDescription, modifier = mod)
        // The second lookup returns the same non-null value as the check, so !! does not throw.
        operatorLogoRes(code) != null -> Image(painter = painterResource(operatorLogoRes(code)!!), contentDescription = contentDescription, modifier = mod)
        // With no URL, no artwork and no fallback, nothing is drawn.
        !showFallback -> Unit
        else -> {
            // No artwork → a bold initial on a colour picked deterministically from the label
            // (content description, else the code).
            val palette = listOf(0xFF2563EB, 0xFF7C3AED, 0xFF0D9488, 0xFFDB2777, 0xFFEA580C, 0xFF0EA5E9, 0xFF16A34A)
            // An empty but non-null description is used over the code, giving palette[0] and "?".
            val label = (contentDescription ?: (code ?: "?")).trim()
            // Sum of char codes mod 7, e.g. "AT": 65+84=149, 149%7=2 → 0xFF0D9488.
            val colour = if (label.isEmpty()) palette[0] else palette[(label.sumOf { it.code }) % palette.size]
            // This tile gets the rounded clip but not the white background or border of mod.
            Box(modifier = Modifier.size(size).clip(shape).background(Color(colour)), contentAlignment = Alignment.Center) {
                // Initial is 46% of the tile, e.g. 40dp → 18.4sp.
                Text(
                    label.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                    color = Color.White,
                    fontSize = (size.value * 0.46f).sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}
