/*
 * Holds attribute-id arrays for Material components, one per styleable, of the kind passed to
 * obtainStyledAttributes when a view reads its XML attributes. A styleable index is a position in
 * its array, and the returned TypedArray is read by that position, so inserting, removing or
 * reordering an entry shifts every later index. Within each array the values rise from start to
 * end.
 */
package com.google.android.material;

/**
 * Being abstract and holding only static fields, the class cannot be instantiated directly and is
 * used only through its arrays.
 */
public abstract class R$styleable {
    /**
     * Badge has 27 entries, so its valid indexes run from 0 to 26.
     */
    public static final int[] Badge = {2130903097, 2130903108, 2130903118, 2130903119, 2130903120, 2130903121,
            2130903122, 2130903124, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131,
            2130903132, 2130903133, 2130903134, 2130903559, 2130903560, 2130903623, 2130903772, 2130903776, 2130903842,
            2130903844, 2130904180, 2130904181};
    public static final int[] BaseProgressIndicator = {16843065, 2130903548, 2130903574, 2130903579, 2130903784,
            2130903938, 2130903940, 2130904154, 2130904157, 2130904164};
    /**
     * Its last two ids are MaterialShape's pair, sitting at indexes 3 and 4 here but at 0 and 1
     * there.
     */
    public static final int[] BottomNavigationView = {16843072, 2130903321, 2130903590, 2130903925, 2130903933};
    public static final int[] BottomSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130903116, 2130903141,
            2130903142, 2130903143, 2130903144, 2130903145, 2130903147, 2130903148, 2130903149, 2130903150, 2130903538,
            2130903719, 2130903720, 2130903721, 2130903854, 2130903856, 2130903857, 2130903861, 2130903925, 2130903933,
            2130903937};
    /**
     * Has one entry, so index 0 is its only position.
     */
    public static final int[] Carousel = {2130903195};
    public static final int[] Chip = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903204,
            2130903205, 2130903209, 2130903210, 2130903213, 2130903214, 2130903215, 2130903217, 2130903218, 2130903219,
            2130903220, 2130903221, 2130903222, 2130903223, 2130903228, 2130903229, 2130903230, 2130903232, 2130903240,
            2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903442, 2130903549, 2130903563,
            2130903567, 2130903909, 2130903925, 2130903933, 2130903943, 2130904085, 2130904095};
    public static final int[] CircularProgressIndicator = {2130903575, 2130903577, 2130903578};
    public static final int[] ClockFaceView = {2130903236, 2130903239};
    public static final int[] ClockHandView = {2130903237, 2130903750, 2130903924};
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = {2130903139, 2130903140};
    /**
     * Holds just the first id of the extended variant's array, so index 0 lines up across the two.
     */
    public static final int[] FloatingActionButton_Behavior_Layout = {2130903139};
    public static final int[] ForegroundLinearLayout = {16843017, 16843264, 2130903535};
    public static final int[] LinearProgressIndicator = {2130903572, 2130903576, 2130904163};
    public static final int[] MaterialAlertDialog = {2130903109, 2130903110, 2130903111, 2130903112, 2130903116};
    public static final int[] MaterialAutoCompleteTextView = {16843296, 16843916, 2130903418, 2130903950, 2130903951,
            2130903952, 2130903953};
    public static final int[] MaterialButton = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903116,
            2130903117, 2130903352, 2130903426, 2130903562, 2130903564, 2130903565, 2130903566, 2130903568, 2130903569,
            2130903909, 2130903925, 2130903933, 2130903990, 2130903991, 2130904140};
    public static final int[] MaterialButtonToggleGroup = {16842766, 2130903202, 2130903923, 2130903956};
    public static final int[] MaterialCalendar = {16843277, 2130903116, 2130903378, 2130903379, 2130903380, 2130903381,
            2130903841, 2130903898, 2130904205, 2130904206, 2130904207};
    public static final int[] MaterialCalendarItem = {16843191, 16843192, 16843193, 16843194, 2130903588, 2130903600,
            2130903601, 2130903608, 2130903609, 2130903614};
    public static final int[] MaterialCheckBox = {16843015, 2130903176, 2130903178, 2130903180, 2130903181, 2130903185,
            2130903196, 2130903211, 2130903443, 2130903450, 2130904178};
    /**
     * Both ids also appear in MaterialCheckBox, but at indexes 5 and 10 there, so an index cannot
     * be carried from one array to the other.
     */
    public static final int[] MaterialRadioButton = {2130903185, 2130904178};
    /**
     * The same pair appears inside Chip, MaterialButton, SnackbarLayout and TextInputLayout, each
     * time at a different position.
     */
    public static final int[] MaterialShape = {2130903925, 2130903933};
    public static final int[] MaterialSwitch = {2130904101, 2130904102, 2130904103, 2130904104, 2130904158, 2130904159,
            2130904160};
    public static final int[] MaterialTextAppearance = {16843958, 16844159, 2130903696};
    /**
     * Shares its last two ids with MaterialTextAppearance but not its first, so index 0 means a
     * different attribute in each.
     */
    public static final int[] MaterialTextView = {16842804, 16844159, 2130903696};
    public static final int[] MaterialToolbar = {2130903715, 2130903717, 2130903835, 2130903999, 2130904126};
    public static final int[] NavigationBarActiveIndicator = {16843093, 16843097, 16843173, 2130903718, 2130903925};
    public static final int[] NavigationBarView = {2130903076, 2130903116, 2130903426, 2130903586, 2130903587,
            2130903592, 2130903593, 2130903597, 2130903598, 2130903599, 2130903611, 2130903612, 2130903613, 2130903614,
            2130903622, 2130903780};
    /**
     * Its single id is index 1 of ClockHandView.
     */
    public static final int[] RadialViewGroup = {2130903750};
    public static final int[] ScrollingViewBehavior_Layout = {2130903146};
    public static final int[] ShapeAppearance = {2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903353,
            2130903354, 2130903355, 2130903356, 2130903357};
    /**
     * Shares its first five ids with BottomSheetBehavior_Layout, so indexes 0 to 4 mean the same
     * attributes in both, while index 5 onward differs.
     */
    public static final int[] SideSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130903116, 2130903141,
            2130903346, 2130903925, 2130903933};
    public static final int[] Slider = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903540, 2130903541,
            2130903620, 2130903621, 2130903786, 2130904098, 2130904099, 2130904100, 2130904105, 2130904106, 2130904107,
            2130904111, 2130904112, 2130904113, 2130904114, 2130904115, 2130904119, 2130904120, 2130904121, 2130904154,
            2130904155, 2130904156, 2130904161, 2130904162, 2130904163};
    public static final int[] SnackbarLayout = {16843039, 2130903074, 2130903090, 2130903113, 2130903116, 2130903117,
            2130903426, 2130903770, 2130903925, 2130903933};
    public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130903522, 2130903531, 2130904045, 2130904094};
    public static final int[] TextInputEditText = {2130904089};
    /**
     * Is the largest array here, with 74 entries. An index off by one still lands on a real but
     * wrong attribute, and no error is raised.
     */
    public static final int[] TextInputLayout = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167,
            2130903168, 2130903169, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903366,
            2130903367, 2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439,
            2130903444, 2130903445, 2130903446, 2130903447, 2130903448, 2130903449, 2130903451, 2130903452, 2130903455,
            2130903544, 2130903545, 2130903546, 2130903547, 2130903553, 2130903554, 2130903555, 2130903556, 2130903865,
            2130903866, 2130903867, 2130903868, 2130903869, 2130903878, 2130903879, 2130903880, 2130903887, 2130903888,
            2130903889, 2130903925, 2130903933, 2130903971, 2130903972, 2130903973, 2130903974, 2130903975, 2130903976,
            2130903977, 2130904003, 2130904004, 2130904005};
    /**
     * Its first id is also index 0 of Chip, MaterialTextView and Tooltip.
     */
    public static final int[] ThemeEnforcement = {16842804, 2130903440, 2130903441};
    public static final int[] Tooltip = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130903116, 2130903942};
}
