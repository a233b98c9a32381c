/*
 * Renders one issue's detail screen with Jetpack Compose. It is a single scrolling list: first the
 * issue header (close icon, id and title, description, status, severity, type, location and report
 * date), then a pinned member search field, then one row per member. HeaderView is the entry
 * point. It stores the data model and view model in this class's mutable fields, and the other
 * composables read those fields instead of taking them as parameters, so HeaderView must run
 * first. The member rows come from the view model's filteredList flow, and the search field calls
 * filterIssueMember with each query. Status is read from the view model's own data model, while
 * the other header fields come from the model passed to HeaderView.
 */
package com.renrirel.knownuggetssdk.views.issue.view

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.SubcomposeAsyncImage
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.kncomponents.compose.KnCompose
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.color.ColorUtil
import com.renrirel.knownuggetssdk.views.issue.model.IssueDetailsModel
import com.renrirel.knownuggetssdk.views.issue.viewmodel.IssueDetailsViewModel
import java.util.Locale

/**
 * A plain class, not a composable. An instance carries the screen's state in two fields that its
 * member composables read, so one instance should back one screen at a time.
 */
class IssueDetailsView {

    /**
     * HeaderView sets this on every composition. MemberListView and MembersSearchView dereference
     * it with !!, so calling either before HeaderView throws a NullPointerException.
     */
    var issueDetailViewModel: IssueDetailsViewModel? = null
    /**
     * HeaderView sets this too. The header composables read it through safe calls, so while it is
     * null they leave out the title, the details and the severity instead of failing.
     */
    var issueDetailsDataModel: IssueDetailsModel? = null

    @Preview(showSystemUi = true,showBackground = true)
    @Composable
    fun HeaderView() {
        // Only title and location are filled in, so the preview shows just those fields plus
        // whatever the model's other fields hold by default.
        val fakeModel = IssueDetailsModel()
        fakeModel.issueTitle = "Test"
        fakeModel.issueLocation = "Location"

        // checkNotNull throws IllegalStateException with this message when the composition
        // provides no ViewModelStoreOwner.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }

        // The view model is scoped to that owner, so recompositions reuse the same
        // IssueDetailsViewModel instance instead of creating a new one.
        val viewModel = viewModel<IssueDetailsViewModel>(viewModelStoreOwner = viewModelStoreOwner)
        // A null context makes the close icon do nothing, because the as? Activity cast yields
        // null.
        HeaderView(context = null, fakeModel, viewModel)
    }

    @Composable
    fun HeaderView(
        context: Context?,
        issueDetailsDataModel: IssueDetailsModel,
        issueDetailsViewModel: IssueDetailsViewModel,
    ) {
        // These assignments must happen before MemberListView below, which reads both fields. They
        // repeat on every recomposition, so the latest arguments replace the earlier ones.
        this.issueDetailsDataModel = issueDetailsDataModel
        this.issueDetailViewModel = issueDetailsViewModel
        // collectAsState subscribes this composable to uiState, so each new state recomposes
        // HeaderView. Every branch of the when below falls through to the same MemberListView
        // call.
        val uiState by issueDetailViewModel!!.uiState.collectAsState()

        when (uiState) {
            is IssueDetailsViewModel.IssueDetailsUIState.Loading -> {
            }

            is IssueDetailsViewModel.IssueDetailsUIState.Loaded -> {
            }

            else -> {
            }
        }
        // Draws the whole screen. The header is the first item of MemberListView's LazyColumn, so
        // it scrolls away with the list.
        MemberListView(context)
    }

    @Composable
    internal fun IssueDetailsHeaderView(context: Context?) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(
                16.dp
            )
        ) {
            // A 24dp close icon whose tap is routed to the hosting Activity's back handling.
            Image(
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
                    .clickable {
                        // The safe cast makes a tap with a non-Activity or null context do nothing
                        // instead of throwing.
                        val activityCompat: Activity? = (context as? Activity)
                        activityCompat?.onBackPressed()
                    }
            )
            TitleDescriptionView(
                issueDetailsDataModel?.id,
                issueDetailsDataModel?.issueTitle,
                issueDetailsDataModel?.issueDescription
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 12.dp)
            ) {
                // Status always appears, even when the data model is null. Each detail below
                // appears only when its own field is non-null.
                StatusView()
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                ) {
                    // Severity and type share this row. SeverityView gets the outer Column's scope
                    // as its receiver for the weight modifier, and TitleDetail gets the same scope
                    // as an argument for the same purpose.
                    issueDetailsDataModel?.issueSeverity?.let { this@Column.SeverityView(it) }
                    issueDetailsDataModel?.issueType?.let {
                        TitleDetail(
                            this@Column,
                            R.string.issue_type,
                            it
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                ) {
                    // Location and report date share the second row and use the same weight setup.
                    // A null field leaves only the other one in the row.
                    issueDetailsDataModel?.issueLocation?.let {
                        TitleDetail(
                            this@Column,
                            R.string.location,
                            it
                        )
                    }
                    issueDetailsDataModel?.issueReportedOn?.let {
                        TitleDetail(
                            this@Column,
                            R.string.reported_on,
                            it
                        )
                    }
                }
                // The divider closes the header block just above the search field's sticky header.
                DividerView()
            }

        }
    }

    @Composable
    private fun StatusView() {
        Text(
            text = stringResource(id = R.string.status),
            style = TextStyle(
                fontFamily = FontFamily(
                    Font(
                        R.font.open_sans_regular
                    )
                ),
                fontWeight = FontWeight(600),
                color = Color(0xFF222C2A),
                fontSize = 14.sp
            ),
        )

        // The completed flag is read from the view model's data model, not from
        // issueDetailsDataModel. The == true comparison treats a null view model, a null model or
        // a null flag as open.
        if (issueDetailViewModel?.issueDetailDataModel?.isIssueCompleted == true) {
            // Closed and open differ only in label and colour pair. Each pair is given as text
            // colour, then background, as ARGB Longs.
            StatusTagView(R.string.closeC, 0xFF0EBF75, 0xFFE7F9F1)
        } else {
            StatusTagView(R.string.open, 0xFFF95757, 0xFFFEEEEE)
        }


    }

    @Composable
    private fun StatusTagView(text: Int, textColor: Long, backgroundColor: Long) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(
                10.dp,
                alignment = Alignment.Start
            ),
            modifier = Modifier
                .padding(top = 6.dp)
                .background(
                    color = Color(backgroundColor),
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
        ) {
            Text(
                text = stringResource(id = text).uppercase(),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_bold
                        )
                    ),
                    fontWeight = FontWeight(700),
                    color = Color(textColor),
                    fontSize = 14.sp
                )
            )
        }
    }

    companion object {
        /**
         * Turns a colour string into an ARGB Long. parseColor accepts forms like #RRGGBB and
         * #AARRGGBB and throws IllegalArgumentException for text it cannot parse, so callers must
         * catch. toLong() sign-extends the Int, but Color(Long) reads only the low 32 bits, so
         * #FF0000 still gives opaque red.
         */
        fun HexToJetpackColor(severityColor: String?): Long {
            return android.graphics.Color.parseColor(severityColor).toLong()
        }
    }

    object HexToJetpackColor {//Convert a hex value to a Jetpack Color value
        /**
         * Unlike the companion function of the same name, this prepends '#'. It therefore expects
         * bare hex: "FF0000" becomes "#FF0000". A string that already starts with '#' becomes
         * "##..." and parseColor throws.
         */
        fun getColor(colorString: String): Color =
            Color(android.graphics.Color.parseColor("#" + colorString))
    }

    @Composable
    private fun TitleDetail(columnScope: ColumnScope, resource: Int, description: String) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = with(columnScope) { Modifier.weight(1f, true) }
        ) {
            Text(
                text = stringResource(id = resource),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_regular
                        )
                    ),
                    fontWeight = FontWeight(600),
                    color = Color(0xFF222C2A),
                    fontSize = 14.sp
                )
            )
            Text(
                text = description,
                modifier = Modifier.padding(top = 8.dp),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_regular
                        )
                    ),
                    fontWeight = FontWeight(400),
                    color = Color(0xFF4E5656),
                    fontSize = 14.sp
                )
            )
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MemberListView(context: Context?) {
        // collectAsState on filteredList needs no initial value, so filteredList is a StateFlow.
        // Each new list it holds recomposes this function. The !! means HeaderView must have set
        // the view model first.
        val listFlow = issueDetailViewModel!!.filteredList
        val memberList by listFlow.collectAsState()

        // When issueMembers is null or empty, only the no-members text is shown, with no issue
        // header and no search field. If the issue has members but the filter matched none, the
        // header and search field stay and the default "no results" text is shown below them.
        if (memberList.isEmpty() && issueDetailsDataModel?.issueMembers.isNullOrEmpty()) {
            val finalData = issueDetailsDataModel?.issueMembers
            if (finalData != null) {
                if (finalData.isNotEmpty()) {
                    ShowNoResult(true)
                } else {
                    // This literal message is not a string resource, unlike ShowNoResult's default
                    // no-results text.
                    ShowNoResult(true, "There are no members in this issue")
                }
            } else {
                ShowNoResult(true, "There are no members in this issue")
            }
        } else {
            // Item order: the header as a plain item that scrolls away, then the search field as a
            // sticky header that stays pinned at the top once reached, then either a no-results
            // row or the member rows.
            LazyColumn {
                item {
                    Box(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White)
                    ) {
                        Column(
                            modifier = Modifier
                                .background(Color.White)
                        ) {
                            IssueDetailsHeaderView(context)
                        }
                    }
                }
                // stickyHeader is the call that needs the ExperimentalFoundationApi opt-in on this
                // function.
                stickyHeader {
                    Box(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White)
                    ) {
                        Column(
                            modifier = Modifier
                                .background(Color.White)
                                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 16.dp)
                        ) {
                            MembersSearchView()
                        }
                    }
                }
                // Given the branch condition above, this row is reached only when the issue has
                // members but the current filter matches none of them.
                if (memberList.isEmpty()) {
                    item { ShowNoResult(true) }
                }
                // No key is passed, so items are identified only by their index into the current
                // memberList snapshot.
                items(memberList.size) { index ->
                    Box(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White)
                    ) {
                        Column(
                            modifier = Modifier
                                .background(Color.White)
                                .padding(
                                    start = 16.dp,
                                    end = 16.dp,
                                    top = 16.dp,
                                    bottom = 16.dp
                                )
                        ) {
                            MemberRow(user = memberList[index])
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun MembersSearchView() {
        // The query lives only in this composable's remembered state, not in the view model.
        // remember keeps it across recompositions but not across configuration changes.
        var text by remember { mutableStateOf("") }

        Text(
            text = stringResource(id = R.string.issue_members),
            style = TextStyle(
                color = Color(0xFF222C2A),
                fontFamily = FontFamily(
                    Font(
                        R.font.open_sans_regular
                    )
                ),
                fontWeight = FontWeight(600),
                fontSize = 16.sp,
                lineHeight = 16.sp
            ),
        )

        // Each keystroke updates the local text first and then passes that same string to
        // filterIssueMember, so the shown query and the requested filter stay in step.
        BasicTextField(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 6.dp)
            .height(40.dp),
            value = text,
            onValueChange = {
                text = it
                issueDetailViewModel!!.filterIssueMember(text)
            },
            textStyle = TextStyle(color = Color(0xFF4E5656)),
            decorationBox = { innerTextField ->
                Row(
                    Modifier
                        .background(Color(0xFFF5F5F5), RoundedCornerShape(6.dp))
                        .border(1.dp, Color(0xFFC8C8C8), RoundedCornerShape(6.dp))
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // A 16dp search icon, a 6dp space and a 6dp start padding come before the
                    // editable text.
                    Image(
                        painter = painterResource(id = R.drawable.ic_search),
                        modifier = Modifier
                            .width(16.dp)
                            .height(16.dp),
                        contentDescription = null,
                    )
                    KnCompose.Space(width = 6.dp)
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 6.dp)) {
                        // decorationBox must call innerTextField exactly once. It draws the
                        // editable text and cursor inside this box.
                        innerTextField()

                    }
                    // The clear icon shows only while there is text. Tapping it empties the field
                    // and reruns the filter with an empty query.
                    if (text.isNotEmpty()) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_close),
                            modifier = Modifier
                                .width(16.dp)
                                .height(16.dp)
                                .clickable {
                                    text = ""
                                    issueDetailViewModel!!.filterIssueMember(text)
                                },
                            contentDescription = null,
                        )
                    }
                }
            })
    }

    @Composable
    internal fun MemberRow(user: User) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .height(72.dp)
                .fillMaxWidth()
                .padding(
                    start = 14.dp,
                    top = 8.dp,
                    bottom = 8.dp
                )
        ) {
            // Coil loads user.avatar. Only width and a circle clip are set on the loaded image,
            // while the loading placeholder is sized 48dp in both directions.
            SubcomposeAsyncImage(
                model = user.avatar,
                contentDescription = null,
                modifier = Modifier
                  .width(48.dp)
                    .clip(CircleShape),
                loading = {
                    Image(
                        painter = painterResource(R.drawable.issue_member_img),
                        contentDescription = "Profile Image",
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                    )
                }
            )


            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(start = 10.dp)
            ) {
                // First and last name are joined with a single space.
                val fullName = user.firstName + " " + user.lastName
                Text(
                    text = fullName,
                    style = TextStyle(
                        fontFamily = FontFamily(
                            Font(
                                R.font.open_sans_regular
                            )
                        ),
                        fontWeight = FontWeight(600),
                        color = Color(0xFF222C2A),
                        fontSize = 14.sp
                    )
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = user.designation,
                        style = TextStyle(
                            fontFamily = FontFamily(
                                Font(
                                    R.font.open_sans_regular
                                )
                            ),
                            fontWeight = FontWeight(400),
                            color = Color(0xFF222C2A),
                            fontSize = 12.sp
                        )
                    )
                    Text(
                        text = user.location,
                        modifier = Modifier.padding(start = 10.dp),
                        style = TextStyle(
                            fontFamily = FontFamily(
                                Font(
                                    R.font.open_sans_regular
                                )
                            ),
                            fontWeight = FontWeight(400),
                            color = Color(0xFF222C2A),
                            fontSize = 12.sp
                        )
                    )
                }
                Text(
                    text = user.department,
                    style = TextStyle(
                        fontFamily = FontFamily(
                            Font(
                                R.font.open_sans_regular
                            )
                        ),
                        fontWeight = FontWeight(400),
                        color = Color(0xFF222C2A),
                        fontSize = 12.sp
                    )
                )
            }
        }
    }


    @Composable
    fun ShowNoResult(
        noResult: Boolean = false,
        msg: String? = stringResource(id = R.string.no_results_found)
    ) {
        if (noResult)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(
                    10.dp,
                    alignment = Alignment.CenterHorizontally
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
            ) {
                Text(
                    text = msg.orEmpty(),
                    style = TextStyle(
                        fontFamily = FontFamily(
                            Font(
                                R.font.open_sans_regular
                            )
                        ),
                        fontWeight = FontWeight(400),
                        color = Color(0xFF222C2A),
                        fontSize = 14.sp,
                        lineHeight = 16.sp
                    )
                )
            }
    }

    @Composable
    fun ColumnScope.SeverityView(status: String) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f, true)
        ) {
            Text(
                text = stringResource(id = R.string.severity),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_regular
                        )
                    ),
                    fontWeight = FontWeight(600),
                    color = Color(0xFF222C2A),
                    fontSize = 14.sp
                )
            )
            // Matching is case-insensitive with a fixed locale, so "HIGH" and "High" both match
            // regardless of device language. Any other value draws only the "Severity" label with
            // no tag. The tag background is severityColor, or light grey when it is missing or
            // unparseable. For low, high and critical, the text is
            // white on a dark colour and black otherwise; medium always uses white text.
            when (status.lowercase(Locale.ROOT)) {
                "low" -> SeverityTagView(
                    R.string.severity_low,
                    if (ColorUtil.isColorDark(issueDetailsDataModel?.severityColor)) 0xFFFFFFFF else 0xFF000000,
                    severityBackgroundColor(issueDetailsDataModel?.severityColor)
                )
                "medium" -> SeverityTagView(
                    R.string.severity_medium,
                    0xFFFFFFFF,
                    severityBackgroundColor(issueDetailsDataModel?.severityColor)
                )
                "high" -> SeverityTagView(
                    R.string.severity_high,
                    if (ColorUtil.isColorDark(issueDetailsDataModel?.severityColor)) 0xFFFFFFFF else 0xFF000000,
                    severityBackgroundColor(issueDetailsDataModel?.severityColor)
                )
                "critical" -> SeverityTagView(
                    R.string.severity_critical,
                    if (ColorUtil.isColorDark(issueDetailsDataModel?.severityColor)) 0xFFFFFFFF else 0xFF000000,
                    severityBackgroundColor(issueDetailsDataModel?.severityColor)
                )
            }


        }
    }

    /**
     * Any RuntimeException from parsing yields the fallback ARGB value 0xFFD9DDDD, the same colour
     * DividerView draws.
     */
    private fun severityBackgroundColor(severityColor: String?): Long =
        try {
            HexToJetpackColor(severityColor)
        } catch (e: RuntimeException) {
            0xFFD9DDDD
        }

    @Composable
    private fun SeverityTagView(text: Int, textColor: Long, backgroundColor: Long) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(
                10.dp,
                alignment = Alignment.CenterHorizontally
            ),
            modifier = Modifier
                .width(80.dp)
                .padding(top = 6.dp)
                .background(
                    color = Color(backgroundColor),
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
        ) {
            Text(
                text = stringResource(id = text),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_regular
                        )
                    ),
                    fontWeight = FontWeight(600),
                    color = Color(textColor),
                    fontSize = 14.sp
                )
            )
        }
    }

    @Composable
    private fun TitleDescriptionView(id: String?, title: String?, description: String?) {
        var result = title
        // An empty id is treated like a null id. Examples: id "42" with title "Leak" gives "42:
        // Leak"; id "42" with a null title gives "42"; an empty id keeps the title alone; a null
        // title with no id draws no title line at all.
        if (id != null && id.isNotEmpty()) {
            result = if (title != null) "$id: $title" else id
        }
        if (result != null) {
            // Kept to one line with no soft wrap, and cut off with an ellipsis when it is too
            // long.
            Text(
                text = result,
                modifier = Modifier.padding(top = 26.dp),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_bold
                        )
                    ),
                    color = Color(0xFF222C2A),
                    fontSize = 18.sp
                ),
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis

            )
        }

        // Only null and empty descriptions are skipped. A description made only of whitespace
        // still renders.
        if (description != null && description.isNotEmpty()) {
            KnCompose.ExpandableText(
                text = description, modifier = Modifier.padding(top = 4.dp),
                style = TextStyle(
                    fontFamily = FontFamily(
                        Font(
                            R.font.open_sans_regular
                        )
                    ),
                    color = Color(0xFF4E5656),
                    fontSize = 14.sp
                )
            )

        }
    }

    @Composable
    private fun DividerView() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(top = 14.dp)
                .width(361.dp)
                .height(1.dp)
                .background(
                    color = Color(0xFFD9DDDD),
                )
        ) {
        }
    }


}
