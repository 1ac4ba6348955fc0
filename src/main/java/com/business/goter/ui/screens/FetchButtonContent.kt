/*
 * Fills the inside of the fetch button, switching on the same fetching flag that fetchBillDetails sets
 * and clears. The composable reads fetching.value, so Compose recomposes it whenever that flag
 * changes. This swaps the spinner in and out without the caller doing anything. As a RowScope
 * extension, it can only be called inside a Row-like content lambda, which places the icon, gap
 * and label side by side.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Loader while the bill is being fetched, otherwise the search icon and "Fetch bill" label. */
@Composable
internal fun RowScope.FetchButtonLabel(fetching: MutableState<Boolean>) {
    if (fetching.value) {
        // The 20 dp spinner is slightly larger than the 18 dp icon it replaces, and it uses the
        // onPrimary colour.
        CircularProgressIndicator(modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    } else {
        Icon(Icons.Default.Search, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Fetch bill", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
