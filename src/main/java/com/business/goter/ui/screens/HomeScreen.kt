/*
 * Builds the signed-in home page as Compose UI, reading dashboard, profile, history and branding
 * data from AppViewModel and drawing it in one scrolling list above a custom bottom bar.
 * HomeScreen starts the view-model loads and a separate home-content fetch once, then derives
 * display values that recompose as that state fills in. The list runs top to bottom: a gradient
 * hero with balance, an optional news ticker and banner pager, quick-action tiles, an optional
 * referral card and up to five recent transactions. Navigation goes out only through the onOpen
 * route strings and onLogout, so the caller owns routing.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.business.goter.R
import com.business.goter.data.ApiClient
import com.business.goter.data.AppBanner
import com.business.goter.data.FlashNewsItem
import com.business.goter.data.HomeContent
import com.business.goter.data.Txn
import com.business.goter.ui.AppViewModel
import java.util.Locale

/**
 * Entry composable for the home route; it never navigates itself, only passes route strings such
 * as "recharge/Mobile", "wallet" or "history" to onOpen and the logout tap to onLogout.
 */
@Composable
fun HomeScreen(vm: AppViewModel, onOpen: (String) -> Unit, onLogout: () -> Unit) {
    // Keyed on Unit, so the three loads run once when the screen enters composition, in this
    // order, and not on later recompositions.
    LaunchedEffect(Unit) {
        vm.loadDashboard(); vm.loadHistory(); vm.loadMe()
    }

    // Hero gradient: the theme's primary colour fading into a dark navy.
    val primary = MaterialTheme.colorScheme.primary
    // Stops at 0, 0.14, 0.30 and 1: the top 14% blends from primary to a colour 55% of the way to
    // Navy, reaching pure Navy by 30%. On a 300 px hero, that is the blend by 42 px, solid Navy
    // from 90 px down.
    val heroBrush = Brush.verticalGradient(colorStops = arrayOf(0f to primary, 0.14f to lerp(primary, Navy, 0.55f), 0.30f to Navy, 1f to Navy))

    val ctx = LocalContext.current
    // The dashboard value wins, then the profile value, then 0.0, so before either loads the hero
    // shows "₹0.00".
    val balance = vm.dashboard?.balance ?: vm.me?.balance ?: 0.0
    val appName = vm.branding?.app_name ?: vm.appName
    // White logo variant for the dark hero, falling back to the regular logo.
    val logo = vm.branding?.logo_white ?: vm.branding?.logo
    // Flash news and banners for the home page, loaded once; errors are ignored.
    var homeContent by remember { mutableStateOf<HomeContent?>(null) }
    LaunchedEffect(Unit) {
        try { homeContent = ApiClient.service.homeContent().data } catch (_: Exception) {}
    }
    val kyc = vm.me?.kyc_status
    // The nullable-receiver equals with ignoreCase returns false for a null status, so an unloaded
    // profile counts as not verified, while "APPROVED" or "Verified" count as verified.
    val isVerified = kyc.equals("approved", true) || kyc.equals("verified", true)
    val isRetailer = true
    // Takes the first space-separated word: "  Alex Smith " trims to "Alex Smith" and gives
    // "Alex". A missing name splits into one empty string, so the greeting reads "Hi, " with no
    // name.
    val firstName = ((vm.dashboard?.name ?: vm.me?.name) ?: "").trim().split(" ").firstOrNull() ?: ""
    val today = vm.dashboard?.today
    // The count guard makes the !! reachable only when today is non-null, because a null today
    // gives count 0. A null or zero count yields null rather than a success figure.
    val todaySuccess = if ((today?.count ?: 0) > 0) today!!.success else null
    val todayAmt = today?.amount

    // Built on every recomposition; each tile's lambda captures onOpen and sends its own route.
    val quick = listOf(
        Tile("Recharge", Icons.Default.Smartphone, "📱", primary, R.drawable.ic_recharge, true) { onOpen("recharge/Mobile") },
        Tile("DTH", Icons.Default.SettingsInputAntenna, "📡", Color(0xFF0D9488), R.drawable.ic_dth, true) { onOpen("recharge/DTH") },
        Tile("Bill Pay", Icons.Default.ReceiptLong, "🧾", Color(0xFF16A34A), R.drawable.ic_billpay, true) { onOpen("bbps") },
        // The official multi-coloured Google Play brand logo (full-colour).
        Tile("Google Play", Icons.Default.CardGiftcard, "🎁", Color(0xFF64748B), R.drawable.ic_google_play, true) { onOpen("googleplay") }
    )

    // The scaffold's inner padding is applied to the list so the last items are not hidden behind
    // the bottom bar.
    Scaffold(
        bottomBar = {
            BottomNav(primary, onOpen) { showToast(ctx, "You're on Home") }
        },
        containerColor = Color(0xFFF5F6FA)
    ) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad)) {
            // -------- Hero --------
            item {
                Column(Modifier.fillMaxWidth().background(heroBrush).padding(horizontal = 16.dp, vertical = 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A logo URL is loaded asynchronously at 28 dp high; without one, the app
                        // name is shown as bold white text instead.
                        if (logo != null) AsyncImage(model = logo, contentDescription = appName, modifier = Modifier.height(28.dp))
                        else Text(appName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // The weighted spacer takes the remaining width and pushes the logout
                        // button to the far right.
                        Spacer(Modifier.weight(1f))
                        IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Log out", tint = Color.White) }
                    }
                    Spacer(Modifier.height(12.dp))
                    Text("Hi, $firstName", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // "%,.2f" adds grouping and two decimals using the default locale, so 12345.6
                    // shows as "₹12,345.60" under an English locale. Tapping the amount opens the
                    // "wallet" route.
                    Text("₹" + "%,.2f".format(balance), Modifier.clickable { onOpen("wallet") }, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(primary.copy(alpha = 0.18f)).padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each of the three items has weight 1f, so they split the strip into
                        // equal thirds, with the hairline dividers between them.
                        TrustItem(Modifier.weight(1f), Icons.Default.Lock, "Secure")
                        HeroDiv()
                        TrustItem(Modifier.weight(1f), Icons.Default.Bolt, "Instant")
                        HeroDiv()
                        TrustItem(Modifier.weight(1f), Icons.Default.Verified, "Trusted")
                    }
                }
            }

            // -------- Flash news ticker and banners --------
            // Each renders its own section only when it has content.
            val news = homeContent?.news ?: emptyList()
            // homeContent starts null and is filled once by the fetch above, so this item is
            // inserted after the hero only when news arrives. It also keeps FlashNewsTicker from
            // ever getting an empty list.
            if (news.isNotEmpty()) item { FlashNewsTicker(news, Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) }

            val bannerItems = homeContent?.banners ?: emptyList()
            // Same rule as the ticker: the banner pager appears only once a non-empty list has
            // loaded, and banner taps reuse onOpen with the banner's link as the route.
            if (bannerItems.isNotEmpty()) item { BannerSlider(bannerItems, Modifier.padding(horizontal = 14.dp, vertical = 6.dp), onOpen) }

            // -------- Quick actions --------
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp)) {
                    // Every tile gets weight 1f, so the four tiles share the row width equally
                    // whatever their label length.
                    quick.forEach { QuickTile(it, Modifier.weight(1f)) }
                }
            }

            // -------- Services --------
            item { HomeSectionHeader("Recharge & Bill Pay", "View all") { onOpen("bbps") } }

            if (isRetailer) {
                // Referral card, shown when enabled in the dashboard.
                if (vm.dashboard?.refer_earn == true) item {
                    // Reached only when refer_earn is exactly true; a null dashboard or a false or
                    // null flag leaves the card out.
                    Surface(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp).clickable { onOpen("referral") },
                        shape = RoundedCornerShape(14.dp),
                        color = Color.White,
                        shadowElevation = 1.dp
                    ) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.CardGiftcard, null, Modifier.size(22.dp), tint = primary)
                            Spacer(Modifier.width(10.dp))
                            Text("Refer & Earn", color = Color(0xFF141A2E), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Recent transactions: header, then the last five or an empty hint.
                item { HomeSectionHeader("Recent transactions", "View all") { onOpen("history") } }
                // take(5) returns the whole list when it has fewer than five entries, and an empty
                // list when history has not loaded, which shows the hint below.
                val txns = vm.history.take(5)
                // All rows share one white Surface, so up to five rows appear as a single card
                // rather than five cards.
                if (txns.isEmpty()) item { HomeEmptyHint("No transactions yet") }
                else item {
                    Surface(
                        Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = Color.White,
                        shadowElevation = 1.dp
                    ) { Column { txns.forEach { HomeTxnRow(it) } } }
                }
            }

            // Bottom spacer so the last card does not sit flush against the navigation bar.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

// Short toast message.
private fun showToast(context: android.content.Context, message: String) {
    // Uses LENGTH_SHORT; the only caller here is the Home tab, which has no route to open because
    // the user is already on this screen.
    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
}

/**
 * A centred green icon and grey caption; the caller passes the weight modifier that sizes it.
 */
@Composable
private fun TrustItem(modifier: Modifier, icon: ImageVector, label: String) {
    Row(modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(14.dp), tint = Color(0xFF34D399))
        Spacer(Modifier.width(5.dp))
        Text(label, color = Color(0xFFCBD5E1), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A 1 dp by 26 dp line at 12% white, drawn between trust items on the tinted strip.
 */
@Composable
private fun HeroDiv() = Box(Modifier.width(1.dp).height(26.dp).background(Color.White.copy(alpha = 0.12f)))

/**
 * The whole column is clickable, so taps on the label as well as the icon run the tile's action.
 */
@Composable
private fun QuickTile(t: Tile, modifier: Modifier) {
    Column(
        modifier.clickable { t.onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(56.dp).clip(RoundedCornerShape(18.dp)).background(t.tint.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            // Picks one of three renderings: a drawable flagged full-colour is drawn untinted at
            // 34 dp, any other drawable is tinted at 30 dp, and only a tile without a drawable
            // falls back to its vector icon at 26 dp.
            if (t.drawable != null && t.fullColor) {
                // Official multi-colour brand logo — draw in its own palette.
                Image(painterResource(t.drawable), t.label, Modifier.size(34.dp))
            } else if (t.drawable != null) {
                // PNG icon, tinted to the tile colour so the icon set looks uniform.
                Icon(painterResource(t.drawable), t.label, Modifier.size(30.dp), tint = t.tint)
            } else {
                Icon(t.icon, t.label, Modifier.size(26.dp), tint = t.tint)
            }
        }
        Spacer(Modifier.height(7.dp))
        Text(t.label, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF3A4256))
    }
}

// Custom bottom nav: dark bar; the active tab is a pill in the brand tint with
// white icon/label, inactive tabs are grey.
@Composable
private fun BottomNav(brand: Color, onOpen: (String) -> Unit, onHome: () -> Unit) {
    // Uses the same Navy as the bottom of the hero gradient, with a 16 dp shadow to lift it over
    // the list.
    Surface(shadowElevation = 16.dp, color = Navy) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically
        ) {
            // Home is hard-coded as the active tab; its tap runs onHome, while the other three
            // tabs send routes through onOpen.
            NavItem(Icons.Default.Home, "Home", true, brand) { onHome() }
            NavItem(Icons.Default.History, "History", false, brand) { onOpen("history") }
            NavItem(Icons.Default.AccountBalanceWallet, "Wallet", false, brand) { onOpen("wallet") }
            NavItem(Icons.Default.Person, "Profile", false, brand) { onOpen("profile") }
        }
    }
}

/**
 * The active flag switches the foreground between white and grey, the label weight between bold
 * and medium, and the pill behind the icon between brand colour and transparent.
 */
@Composable
private fun NavItem(icon: ImageVector, label: String, active: Boolean, brand: Color, onClick: () -> Unit) {
    val fg = if (active) Color.White else Color(0xFF94A3B8)
    Column(
        Modifier.clip(RoundedCornerShape(14.dp)).clickable { onClick() }.padding(horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 999 dp corner radius is clamped to half the box height, giving fully rounded ends
        // whatever the icon size.
        Box(
            Modifier.clip(RoundedCornerShape(999.dp))
                .background(if (active) brand.copy(alpha = 0.9f) else Color.Transparent)
                .padding(horizontal = 20.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) { Icon(icon, label, Modifier.size(23.dp), tint = fg) }
        Spacer(Modifier.height(3.dp))
        Text(label, fontSize = 10.5.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Medium, color = fg)
    }
}

// Small header above each home section, optional "view all" action on the right.
@Composable
private fun HomeSectionHeader(title: String, viewLabel: String?, onView: () -> Unit) {
    // Title on the left, then a weighted spacer that pushes the optional action text to the right
    // edge.
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = Color(0xFF141A2E), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.weight(1f))
        // A null viewLabel hides the action entirely, and onView is then never called; both
        // callers here pass "View all".
        if (viewLabel != null) Text(viewLabel, modifier = Modifier.clickable { onView() }, color = MaterialTheme.colorScheme.primary, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Uses the same white card shape and margins as the transaction list, so the empty state takes its
 * place in the same slot.
 */
@Composable
private fun HomeEmptyHint(text: String) {
    Surface(
        Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        shadowElevation = 1.dp
    ) { Text(text, Modifier.padding(18.dp), color = Color(0xFF8A94A6), fontSize = 12.sp) }
}

// One transaction row: operator (or number) and number on the left,
// amount and status (coloured by outcome) on the right.
@Composable
private fun HomeTxnRow(txn: Txn) {
    // Locale.ROOT keeps the uppercasing independent of the device language, so "success" always
    // matches "SUCCESS". A null status becomes an empty string.
    val status = (txn.status ?: "").uppercase(Locale.ROOT)
    // Only exact "SUCCESS" and "FAILED" get green and red; anything else, including a blank
    // status, gets amber.
    val statusColor = Color(
        when (status) {
            "SUCCESS" -> 0xFF16A34A
            "FAILED" -> 0xFFDC2626
            else -> 0xFFB45309
        }
    )
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // Falls back from operator to number to an em dash. With no operator, the number
            // appears on both lines, and with no number the second line is empty.
            Text(txn.operator ?: txn.number ?: "—", color = Color(0xFF141A2E), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(txn.number ?: "", color = Color(0xFF8A94A6), fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // Formatted like the hero balance: 99 becomes "₹99.00" under an English default
            // locale.
            Text("₹" + "%,.2f".format(txn.amount), color = Color(0xFF141A2E), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(status.ifBlank { "—" }, color = statusColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ---------------------------------------------------------------
// Home ticker: scrolls the flash news as a single horizontal line.
// The pill background uses a pale tint of the first message's type
// (success / warning / danger, anything else is info).
// ---------------------------------------------------------------
// type -> (background pill, foreground icon/text)
@Composable
private fun FlashNewsTicker(items: List<FlashNewsItem>, modifier: Modifier) {
    // Requires a non-empty list because first() throws on an empty one; the caller checks this.
    // Only the first item's type colours the whole ticker.
    val type = items.first().type ?: "info"
    // Matching is exact and case-sensitive, so "Warning" or a missing type uses the blue info
    // colours.
    val (bg, fg) = when (type) {
        "success" -> Color(0xFFE8F7EE) to Color(0xFF15803D)
        "warning" -> Color(0xFFFFF4E5) to Color(0xFFB45309)
        "danger" -> Color(0xFFFEECEC) to Color(0xFFB91C1C)
        else -> Color(0xFFEAF1FF) to Color(0xFF1D4ED8)
    }
    // Line breaks become spaces so every message fits the single-line text, and a spaced bullet
    // separates messages. For example, "Offer\nlive" and "Maintenance" give "Offer live", a
    // bullet, then "Maintenance".
    val joined = items.joinToString("        •        ") { it.message.replace("\n", " ").trim() }
    // A megaphone icon at the left, then the scrolling line.
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg).padding(start = 10.dp, end = 4.dp, top = 9.dp, bottom = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(28.dp).clip(androidx.compose.foundation.shape.CircleShape).background(fg.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Campaign, null, Modifier.size(17.dp), tint = fg)
        }
        Spacer(Modifier.width(8.dp))
        // The weight gives the text only the space after the icon. basicMarquee scrolls only when
        // the joined text is wider than that space, and Int.MAX_VALUE iterations keep it looping.
        Text(
            joined,
            Modifier.weight(1f).basicMarquee(iterations = Int.MAX_VALUE),
            color = fg,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

// ---------------------------------------------------------------
// Horizontal banner carousel: full-bleed image cropped to ~2.4:1,
// rounded corners, page-style dots under the strip. When there's a
// single banner the dots are hidden and the slide is fixed.
// Tilts every 4 s when there are 2+ banners. Tapping a slide whose
// banner has a `link` passes that link on.
// ---------------------------------------------------------------
@Composable
private fun BannerSlider(banners: List<AppBanner>, modifier: Modifier, onClick: (String) -> Unit) {
    // HorizontalPager gives smooth swipe and animated auto-scroll.
    val pagerState = androidx.compose.foundation.pager.rememberPagerState(pageCount = { banners.size })

    // Auto-cycle: animate to the next page every 4 s; pause while the user is
    // dragging so we don't yank them away mid-swipe.
    if (banners.size > 1) {
        // Keyed on the pager state and banner count, so the loop restarts if the number of banners
        // changes; it is cancelled when the slider leaves composition.
        LaunchedEffect(pagerState, banners.size) {
            while (true) {
                kotlinx.coroutines.delay(4000)
                // A tick that finds a drag in progress is skipped entirely, so the next advance
                // comes at least one further 4 s delay later.
                if (!pagerState.isScrollInProgress) {
                    // The modulo wraps the last page back to the first: with 3 banners, page 2
                    // goes to (2 + 1) % 3 = 0.
                    pagerState.animateScrollToPage((pagerState.currentPage + 1) % banners.size)
                }
            }
        }
    }

    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        // The pager height follows from its width at a 2.4 ratio, so a 360 dp wide strip is 150 dp
        // tall.
        androidx.compose.foundation.pager.HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().aspectRatio(2.4f).clip(RoundedCornerShape(14.dp)),
            pageSpacing = 10.dp
        ) { page ->
            val banner = banners[page]
            // Crop fills the page and trims overflow, and the pale background shows while the
            // image loads. Clicks are disabled when the link is null or blank, so an empty link is
            // never passed to onClick.
            AsyncImage(
                model = banner.image,
                contentDescription = banner.title,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp)).background(Color(0xFFF1F5F9)).clickable(enabled = !banner.link.isNullOrBlank()) { banner.link?.let(onClick) },
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }

        // Pagination dots — only shown when there's more than one slide.
        if (banners.size > 1) {
            Row(
                Modifier.fillMaxWidth().padding(top = 7.dp),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top
            ) {
                // One dot per banner; the dot matching currentPage is drawn wider and in the
                // primary colour.
                repeat(banners.size) { i ->
                    val active = pagerState.currentPage == i
                    // An 18 by 6 dp box clipped to CircleShape becomes a pill for the active page,
                    // while a 6 by 6 dp box becomes a round dot for the others.
                    Box(
                        Modifier.padding(horizontal = 3.dp)
                            .height(6.dp)
                            .width(if (active) 18.dp else 6.dp)
                            .clip(androidx.compose.foundation.shape.CircleShape)
                            .background(if (active) MaterialTheme.colorScheme.primary else Color(0xFFCBD5E1))
                    )
                }
            }
        }
    }
}
