/*
 * Collects a pay amount, tax code, pay period, gross/net choice, two student-loan answers and a
 * Scottish-taxpayer answer, sends them to TaxAppsRequests.getPaySlipCalculatorResults, and fills a
 * week/month/year results grid from the XML reply. onCreate binds and colours the views, reads the
 * starting toggle states into five string fields, and wires the calculate and back buttons.
 * onToggle takes the tapped toggle and re-derives the same five fields from every toggle's checked
 * state, so they always mirror the buttons. Null in any of those fields means no choice was made,
 * and the calculate handler refuses to send a request until all five are non-null. A loading
 * overlay that disables the background is shown just before the request and hidden in both the
 * success and failure callbacks.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.utilities.TaxAppsRequests;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.widgets.CustomToggleButton;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import uihelpers.UIHelper;

public class PaySlipCalculatorActivity extends Activity {

    /**
     * Radius used for the single rounded corner in each of the three corner-radii arrays built at
     * the bottom of the class.
     */
    private float mCornerRadii = 15.0f;

    /**
     * Cells of the results grid. The first three get the top-left, middle and top-right borders;
     * tables 4 to 21 all share one plain white bordered background.
     */
    private RelativeLayout m_YearTable, m_MonthTable, m_WeekTable, m_Table4, m_Table5, m_Table6, m_Table7, m_Table8, m_Table9, m_Table10, m_Table11, m_Table12;
    private RelativeLayout m_Table13, m_Table14, m_Table15, m_Table16, m_Table17, m_Table18, m_Table19, m_Table20, m_Table21;
    /**
     * Row-label cells of the grid. The top one has a rounded top-left corner, the bottom one a
     * rounded bottom-left corner, and the rest a square grey border.
     */
    private RelativeLayout m_SalaryLayout, m_IncomeTaxLayout, m_EmployeesNiLayout, m_StudentLoanLayout, m_NetPayLayout, m_AdditionalCostLayout, m_EmployersNiLayout;
    private RelativeLayout m_Background;
    private FrameLayout m_TopBar;
    private TextView m_SalaryWeekTextView, m_SalaryMonthTextView, m_SalaryAnnualTextView;
    private TextView m_IncomeTaxWeekTextView, m_IncomeTaxMonthTextView, m_IncomeTaxAnnualTextView;
    private TextView m_EmployeesNiWeekTextView, m_EmployeesNiMonthTextView, m_EmployeesNiAnnualTextView;
    private TextView m_StudentLoanWeekTextView, m_StudentLoanMonthTextView, m_StudentLoanAnnualTextView;
    private TextView m_NetPayWeekTextView, m_NetPayMonthTextView, m_NetPayAnnualTextView;
    private TextView m_EmployersNiWeekTextView, m_EmployersNiMonthTextView, m_EmployersNiAnnualTextView;
    private TextView m_GrossOrNetTextView;
    private EditText m_GrossNetPayEditText, m_TaxCodeEditText;
    private LinearLayout m_CalculateLayout;
    private CustomToggleButton m_GrossToggleButton, m_NetToggleButton, m_WeekToggleButton, m_MonthToggleButton, m_YearToggleButton;
    private CustomButton m_BackButton;
    private CustomToggleButton m_YesToggleButton, m_NoToggleButton, m_YesToggleButton_2, m_NoToggleButton_2, m_YesToggleButton_scottish, m_NoToggleButton_scottish;
    /**
     * Overlay shown while a request is in flight; showLoadingScreen and hideLoadingScreen toggle
     * it together with the background's enabled state.
     */
    private RelativeLayout m_LoadingScreen;

    /**
     * Parsed copy of the most recent successful response; it is replaced on each success and only
     * read inside that callback.
     */
    private XMLDictionary m_NetPay;
    private Display display;
    /**
     * Screen size in pixels, captured once in onCreate and used only to size the calculate button.
     */
    private int width, height;

    /**
     * Loan request codes: "1" or "" for the first group and "2" or "" for the second, or null when
     * nothing is picked. They are concatenated at send time, so both yes gives "12", only the
     * second gives "2", and neither gives "".
     */
    private String m_StudentLoan;
    private String m_StudentLoan_2;
    /**
     * "W", "M" or "Y" for the chosen pay period, or null when none is checked.
     */
    private String m_Period;
    /**
     * "G" when the entered amount is gross, "N" when it is net, or null.
     */
    private String m_GrossOrNet;
    /**
     * Sent as the text "true" or "false", not as a boolean; null means neither Scottish toggle is
     * checked.
     */
    private String m_isScottish;

    private int primaryColour, darkenedColour;
    /**
     * Opaque dark grey stroke colour used on both the checked and unchecked toggle backgrounds.
     */
    private int BORDER_COLOR = 0xFF4A4A4A;

    /**
     * Default tax code from TaxAppDataManager. It is used as the tax-code hint, and that hint
     * becomes the submitted code whenever the field is left empty.
     */
    private String m_DefaultTaxCode;

    /**
     * Runs in a fixed order: bind views, apply colours and borders, read the layout's initial
     * toggle states into the request fields, then attach the click handlers. The state-reading
     * blocks must stay after the drawables they use are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payslipcalculatorlayout);

        m_CalculateLayout = (LinearLayout) findViewById(R.id.calculateButtonLayout);
        m_TopBar = (FrameLayout) findViewById(R.id.topBar);

        m_SalaryLayout = (RelativeLayout) findViewById(R.id.salaryLayout);
        m_IncomeTaxLayout = (RelativeLayout) findViewById(R.id.incomeTaxLayout);
        m_EmployeesNiLayout = (RelativeLayout) findViewById(R.id.employeesNiLayout);
        m_StudentLoanLayout = (RelativeLayout) findViewById(R.id.studentLoanLayout);
        m_NetPayLayout = (RelativeLayout) findViewById(R.id.netPayLayout);
        m_AdditionalCostLayout = (RelativeLayout) findViewById(R.id.additionalCostLayout);
        m_EmployersNiLayout = (RelativeLayout) findViewById(R.id.employersNiLayout);

        m_GrossNetPayEditText = (EditText) findViewById(R.id.grossPayEditText);
        m_TaxCodeEditText = (EditText) findViewById(R.id.taxCodeEditText);

        m_GrossToggleButton = (CustomToggleButton) findViewById(R.id.grossButton);
        m_NetToggleButton    = (CustomToggleButton) findViewById(R.id.netButton);
        m_WeekToggleButton = (CustomToggleButton) findViewById(R.id.weekButton);
        m_MonthToggleButton = (CustomToggleButton) findViewById(R.id.monthButton);
        m_YearToggleButton = (CustomToggleButton) findViewById(R.id.yearButton);
        m_YesToggleButton = (CustomToggleButton) findViewById(R.id.yesButton);
        m_NoToggleButton = (CustomToggleButton) findViewById(R.id.noButton);
        m_YesToggleButton_2 = (CustomToggleButton) findViewById(R.id.yesButton2);
        m_NoToggleButton_2 = (CustomToggleButton) findViewById(R.id.noButton2);
        m_YesToggleButton_scottish = (CustomToggleButton) findViewById(R.id.yesButton_scottish);
        m_NoToggleButton_scottish = (CustomToggleButton) findViewById(R.id.noButton_scottish);

        m_GrossOrNetTextView = (TextView) findViewById(R.id.textView2);
        m_SalaryWeekTextView = (TextView) findViewById(R.id.salaryWeekTextView);
        m_SalaryMonthTextView = (TextView) findViewById(R.id.salaryMonthTextView);
        m_SalaryAnnualTextView = (TextView) findViewById(R.id.salaryAnnualTextView);
        m_IncomeTaxWeekTextView = (TextView) findViewById(R.id.incomeTaxWeekTextView);
        m_IncomeTaxMonthTextView = (TextView) findViewById(R.id.incomeTaxMonthTextView);
        m_IncomeTaxAnnualTextView = (TextView) findViewById(R.id.incomeTaxAnnualTextView);
        m_EmployeesNiWeekTextView = (TextView) findViewById(R.id.employeesNiWeekTextView);
        m_EmployeesNiMonthTextView = (TextView) findViewById(R.id.employeesNiMonthTextView);
        m_EmployeesNiAnnualTextView = (TextView) findViewById(R.id.employeesNiAnnualTextView);
        m_StudentLoanWeekTextView = (TextView) findViewById(R.id.studentLoanWeekTextView);
        m_StudentLoanMonthTextView = (TextView) findViewById(R.id.studentLoanMonthTextView);
        m_StudentLoanAnnualTextView = (TextView) findViewById(R.id.studentLoanAnnualTextView);
        m_NetPayWeekTextView = (TextView) findViewById(R.id.netPayWeekTextView);
        m_NetPayMonthTextView = (TextView) findViewById(R.id.netPayMonthTextView);
        m_NetPayAnnualTextView = (TextView) findViewById(R.id.netPayAnnualTextView);
        m_EmployersNiWeekTextView = (TextView) findViewById(R.id.employersNiWeekTextView);
        m_EmployersNiMonthTextView = (TextView) findViewById(R.id.employersNiMonthTextView);
        m_EmployersNiAnnualTextView = (TextView) findViewById(R.id.employersNiAnnualTextView);

        m_WeekTable = (RelativeLayout) findViewById(R.id.tableRelativeLayout1);
        m_MonthTable = (RelativeLayout) findViewById(R.id.tableRelativeLayout2);
        m_YearTable = (RelativeLayout) findViewById(R.id.tableRelativeLayout3);
        m_Table4 = (RelativeLayout) findViewById(R.id.tableRelativeLayout4);
        m_Table5 = (RelativeLayout) findViewById(R.id.tableRelativeLayout5);
        m_Table6 = (RelativeLayout) findViewById(R.id.tableRelativeLayout6);
        m_Table7 = (RelativeLayout) findViewById(R.id.tableRelativeLayout7);
        m_Table8 = (RelativeLayout) findViewById(R.id.tableRelativeLayout8);
        m_Table9 = (RelativeLayout) findViewById(R.id.tableRelativeLayout9);
        m_Table10 = (RelativeLayout) findViewById(R.id.tableRelativeLayout10);
        m_Table11 = (RelativeLayout) findViewById(R.id.tableRelativeLayout11);
        m_Table12 = (RelativeLayout) findViewById(R.id.tableRelativeLayout12);
        m_Table13 = (RelativeLayout) findViewById(R.id.tableRelativeLayout13);
        m_Table14 = (RelativeLayout) findViewById(R.id.tableRelativeLayout14);
        m_Table15 = (RelativeLayout) findViewById(R.id.tableRelativeLayout15);
        m_Table16 = (RelativeLayout) findViewById(R.id.tableRelativeLayout16);
        m_Table17 = (RelativeLayout) findViewById(R.id.tableRelativeLayout17);
        m_Table18 = (RelativeLayout) findViewById(R.id.tableRelativeLayout18);
        m_Table19 = (RelativeLayout) findViewById(R.id.tableRelativeLayout19);
        m_Table20 = (RelativeLayout) findViewById(R.id.tableRelativeLayout20);
        m_Table21 = (RelativeLayout) findViewById(R.id.tableRelativeLayout21);

        m_Background = (RelativeLayout) findViewById(R.id.background);
        m_BackButton = (CustomButton) findViewById(R.id.backButton);
        m_LoadingScreen = (RelativeLayout) findViewById(R.id.blackFade);

        // All five groups share the static ToggleListener, which leaves exactly the child whose id
        // was checked in the checked state.
        RadioGroup toggleGroup = (RadioGroup) findViewById(R.id.toggleGroup1);
        toggleGroup.setOnCheckedChangeListener(ToggleListener);

        RadioGroup toggleGroup2 = (RadioGroup) findViewById(R.id.toggleGroupStudentLoan2);
        toggleGroup2.setOnCheckedChangeListener(ToggleListener);

        RadioGroup scottishToggleGroup = (RadioGroup) findViewById(R.id.toggleGroupScottish);
        scottishToggleGroup.setOnCheckedChangeListener(ToggleListener);

        RadioGroup toggleGroupGrossNet = (RadioGroup) findViewById(R.id.toggleGroup2);
        toggleGroupGrossNet.setOnCheckedChangeListener(ToggleListener);

        RadioGroup toggleGroupPeriod = (RadioGroup) findViewById(R.id.toggleGroup3);
        toggleGroupPeriod.setOnCheckedChangeListener(ToggleListener);

        // The calculate button is created in code rather than inflated; it is added to
        // m_CalculateLayout further down, once it is styled and sized.
        final CustomButton mCalculateButton = new CustomButton(this);

        // Fetched before any of the toggle blocks below, because those blocks build tax-code hints
        // from it.
        m_DefaultTaxCode = TaxAppDataManager.INSTANCE.getDefaultRatesTaxCode();
        m_TaxCodeEditText.setHint(m_DefaultTaxCode);

        primaryColour = TaxAppDataManager.INSTANCE.getColourForPage("netPayCalculator_color");
        darkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("netPayCalculator_color");
        // Removes the back button's default background so it draws only its own content on the
        // coloured top bar.
        m_BackButton.setBackgroundDrawable(null);

        mCalculateButton.setPrimaryColour(primaryColour);
        mCalculateButton.setDarkenedColour(darkenedColour);
        m_GrossToggleButton.setPrimaryColour(primaryColour);
        m_GrossToggleButton.setDarkenedColour(darkenedColour);
        m_NetToggleButton.setPrimaryColour(primaryColour);
        m_NetToggleButton.setDarkenedColour(darkenedColour);
        m_WeekToggleButton.setPrimaryColour(primaryColour);
        m_WeekToggleButton.setDarkenedColour(darkenedColour);
        m_MonthToggleButton.setPrimaryColour(primaryColour);
        m_MonthToggleButton.setDarkenedColour(darkenedColour);
        m_YearToggleButton.setPrimaryColour(primaryColour);
        m_YearToggleButton.setDarkenedColour(darkenedColour);
        m_YesToggleButton.setPrimaryColour(primaryColour);
        m_YesToggleButton.setDarkenedColour(darkenedColour);
        m_NoToggleButton.setPrimaryColour(primaryColour);
        m_NoToggleButton.setDarkenedColour(darkenedColour);
        m_YesToggleButton_2.setPrimaryColour(primaryColour);
        m_YesToggleButton_2.setDarkenedColour(darkenedColour);
        m_NoToggleButton_2.setPrimaryColour(primaryColour);
        m_NoToggleButton_2.setDarkenedColour(darkenedColour);
        m_YesToggleButton_scottish.setPrimaryColour(primaryColour);
        m_YesToggleButton_scottish.setDarkenedColour(darkenedColour);
        m_NoToggleButton_scottish.setPrimaryColour(primaryColour);
        m_NoToggleButton_scottish.setDarkenedColour(darkenedColour);

        // Display.getWidth/getHeight report pixel dimensions; only the calculate-button size
        // depends on them.
        this.display = getWindowManager().getDefaultDisplay();
        this.width=this.display.getWidth();
        this.height=this.display.getHeight();

        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Top bar gets the page's primary-to-darkened colour gradient with no corners and no
        // stroke.
        m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, primaryColour, darkenedColour, 0, 0));

        // Grey border variants for the grid edges. The same drawable instance is given to several
        // views; for example, mMiddleBorder backs five label rows and the Month header.
        GradientDrawable mTopLeftBorder = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topLeftCornerRadii(), Color.GRAY, Color.GRAY, 1, Color.GRAY);
        GradientDrawable mMiddleBorder = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, Color.GRAY, Color.GRAY, 1, Color.GRAY);
        GradientDrawable mTopRightBorder = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, topRightCornerRadii(), Color.GRAY, Color.GRAY, 1, Color.GRAY);
        GradientDrawable mBottomLeftBorder = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, bottomLeftCornerRadii(), Color.GRAY, Color.GRAY, 1, Color.GRAY);
        GradientDrawable mBorder = TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, Color.WHITE, Color.WHITE, 1, Color.BLACK);

        m_SalaryLayout.setBackgroundDrawable(mTopLeftBorder);
        m_IncomeTaxLayout.setBackgroundDrawable(mMiddleBorder);
        m_EmployeesNiLayout.setBackgroundDrawable(mMiddleBorder);
        m_StudentLoanLayout.setBackgroundDrawable(mMiddleBorder);
        m_NetPayLayout.setBackgroundDrawable(mMiddleBorder);
        m_AdditionalCostLayout.setBackgroundDrawable(mMiddleBorder);
        m_EmployersNiLayout.setBackgroundDrawable(mBottomLeftBorder);

        m_WeekTable.setBackgroundDrawable(mTopLeftBorder);
        m_MonthTable.setBackgroundDrawable(mMiddleBorder);
        m_YearTable.setBackgroundDrawable(mTopRightBorder);
        m_Table4.setBackgroundDrawable(mBorder);
        m_Table5.setBackgroundDrawable(mBorder);
        m_Table6.setBackgroundDrawable(mBorder);
        m_Table7.setBackgroundDrawable(mBorder);
        m_Table8.setBackgroundDrawable(mBorder);
        m_Table9.setBackgroundDrawable(mBorder);

        m_Table10.setBackgroundDrawable(mBorder);
        m_Table11.setBackgroundDrawable(mBorder);
        m_Table12.setBackgroundDrawable(mBorder);
        m_Table13.setBackgroundDrawable(mBorder);
        m_Table14.setBackgroundDrawable(mBorder);
        m_Table15.setBackgroundDrawable(mBorder);
        m_Table16.setBackgroundDrawable(mBorder);
        m_Table17.setBackgroundDrawable(mBorder);
        m_Table18.setBackgroundDrawable(mBorder);

        m_Table19.setBackgroundDrawable(mBorder);
        m_Table20.setBackgroundDrawable(mBorder);
        m_Table21.setBackgroundDrawable(mBorder);

        // Calculate button is 75% of the screen width and 8.75% of its height. For example, a
        // 1080x1920 display gives 810x168 pixels after the int casts truncate.
        ViewGroup.LayoutParams CalculateButtonParams = new ViewGroup.LayoutParams((int)(width * 0.75), (int)(height * 0.0875));

        // Rounded styles for selected and unselected toggles; the calculate button also uses the
        // checked style.
        GradientDrawable checkedDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, primaryColour, darkenedColour, 1, BORDER_COLOR);
        GradientDrawable uncheckedDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, Color.LTGRAY, Color.GRAY, 1, BORDER_COLOR);

        // Initial states come from the layout. If neither button of a pair is checked, the field
        // stays null and the first calculate tap shows the "select all toggles" dialog.
        if(m_YesToggleButton.isChecked())
        {
            m_StudentLoan = "1";
            m_YesToggleButton.setTextColor(Color.WHITE);
            m_YesToggleButton.setBackgroundDrawable(checkedDrawable);
            m_NoToggleButton.setTextColor(Color.GRAY);
            m_NoToggleButton.setBackgroundDrawable(uncheckedDrawable);
        }

        if(m_NoToggleButton.isChecked())
        {
            m_StudentLoan = "";
            m_NoToggleButton.setTextColor(Color.WHITE);
            m_NoToggleButton.setBackgroundDrawable(checkedDrawable);
            m_YesToggleButton.setTextColor(Color.GRAY);
            m_YesToggleButton.setBackgroundDrawable(uncheckedDrawable);
        }

        // Mirrors the first loan pair, but contributes "2" to the combined loan code.
        if(m_YesToggleButton_2.isChecked())
        {
            m_StudentLoan_2 = "2";
            m_YesToggleButton_2.setTextColor(Color.WHITE);
            m_YesToggleButton_2.setBackgroundDrawable(checkedDrawable);
            m_NoToggleButton_2.setTextColor(Color.GRAY);
            m_NoToggleButton_2.setBackgroundDrawable(uncheckedDrawable);
        }
        else if(m_NoToggleButton_2.isChecked())
        {
            m_StudentLoan_2 = "";
            m_NoToggleButton_2.setTextColor(Color.WHITE);
            m_NoToggleButton_2.setBackgroundDrawable(checkedDrawable);
            m_YesToggleButton_2.setTextColor(Color.GRAY);
            m_YesToggleButton_2.setBackgroundDrawable(uncheckedDrawable);
        }

        // The saved Scottish flag overrides whatever the layout checked. The hint strips every "S"
        // and prefixes one, so a default of "1000L" or "S1000L" both become "S1000L".
        if(TaxAppDataManager.INSTANCE.isScottish())
        {
            m_YesToggleButton_scottish.setChecked(true);
            m_NoToggleButton_scottish.setChecked(false);
            String code = m_DefaultTaxCode.replace("S", "");
            m_TaxCodeEditText.setHint("S"+code);
            m_isScottish = "true";
        }
        else
        {
            m_YesToggleButton_scottish.setChecked(false);
            m_NoToggleButton_scottish.setChecked(true);
            m_TaxCodeEditText.setHint(m_DefaultTaxCode);
            m_isScottish = "false";
        }

        // Runs after the Scottish block, so in gross mode this hint replaces the S-prefixed one
        // with the default stripped of "S". The field is disabled, so the hint is what gets
        // submitted.
        if(m_GrossToggleButton.isChecked())
        {
            m_GrossOrNet = "G";
            m_GrossOrNetTextView.setText("Net Pay");
            m_GrossToggleButton.setTextColor(Color.WHITE);
            m_GrossToggleButton.setBackgroundDrawable(checkedDrawable);
            m_NetToggleButton.setTextColor(Color.GRAY);
            m_NetToggleButton.setBackgroundDrawable(uncheckedDrawable);
            m_TaxCodeEditText.setEnabled(false);
            m_TaxCodeEditText.setInputType(InputType.TYPE_NULL);
            m_TaxCodeEditText.setHint(m_DefaultTaxCode.replace("S", ""));
        }

        // Net mode lets the user type a tax code and clears the hint. With no typed text the code
        // counts as missing, so a net calculation cannot proceed without one.
        if(m_NetToggleButton.isChecked())
        {
            m_GrossOrNet = "N";
            m_GrossOrNetTextView.setText("Gross Pay");
            m_NetToggleButton.setTextColor(Color.WHITE);
            m_NetToggleButton.setBackgroundDrawable(checkedDrawable);
            m_GrossToggleButton.setTextColor(Color.GRAY);
            m_GrossToggleButton.setBackgroundDrawable(uncheckedDrawable);
            m_TaxCodeEditText.setEnabled(true);
            m_TaxCodeEditText.setInputType(64);
            m_TaxCodeEditText.setHint("");
        }

        // Exactly one of these three blocks is expected to match. If none matches, m_Period stays
        // null and the request is blocked.
        if(m_WeekToggleButton.isChecked())
        {
            m_Period = "W";
            m_WeekToggleButton.setTextColor(Color.WHITE);
            m_WeekToggleButton.setBackgroundDrawable(checkedDrawable);
            m_MonthToggleButton.setTextColor(Color.GRAY);
            m_MonthToggleButton.setBackgroundDrawable(uncheckedDrawable);
            m_YearToggleButton.setTextColor(Color.GRAY);
            m_YearToggleButton.setBackgroundDrawable(uncheckedDrawable);
        }

        if(m_MonthToggleButton.isChecked())
        {
            m_Period = "M";
            m_MonthToggleButton.setTextColor(Color.WHITE);
            m_MonthToggleButton.setBackgroundDrawable(checkedDrawable);
            m_WeekToggleButton.setTextColor(Color.GRAY);
            m_WeekToggleButton.setBackgroundDrawable(uncheckedDrawable);
            m_YearToggleButton.setTextColor(Color.GRAY);
            m_YearToggleButton.setBackgroundDrawable(uncheckedDrawable);
        }

        if(m_YearToggleButton.isChecked())
        {
            m_Period = "Y";
            m_YearToggleButton.setTextColor(Color.WHITE);
            m_YearToggleButton.setBackgroundDrawable(checkedDrawable);
            m_WeekToggleButton.setTextColor(Color.GRAY);
            m_WeekToggleButton.setBackgroundDrawable(uncheckedDrawable);
            m_MonthToggleButton.setTextColor(Color.GRAY);
            m_MonthToggleButton.setBackgroundDrawable(uncheckedDrawable);
        }

        // Styled and sized here, then added centred inside m_CalculateLayout.
        mCalculateButton.setText(getString(R.string.calculate));
        mCalculateButton.setTextColor(Color.WHITE);
        mCalculateButton.setBackgroundDrawable(checkedDrawable);
        m_CalculateLayout.addView(mCalculateButton, CalculateButtonParams);
        m_CalculateLayout.setGravity(Gravity.CENTER);

        // Validation order: connectivity first, then all five selections, then the tax code. Only
        // when all three pass is the overlay shown and the request sent.
        mCalculateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                hideSoftKeyboard();
                // When offline, a dialog is shown and the overlay is never touched.
                if (isConnectedToNetwork())
                {
                    // Each field is non-null only while a button in its group is checked; onCreate
                    // and onToggle are what keep them in step with the buttons.
                    if(m_StudentLoan != null && m_StudentLoan_2 != null && m_Period != null && m_GrossOrNet != null && m_isScottish!=null)
                    {
                        boolean taxCodeMissing = false;

                        // An empty tax code is only an error in net mode; gross mode falls back to
                        // the hint below.
                        if(m_TaxCodeEditText.getText().length() <= 0 && !(m_GrossOrNet.contentEquals("G")))
                        {
                            taxCodeMissing = true;
                        }

                        if(!taxCodeMissing)
                        {
                            // Overlay goes up before the request; both the success and failure
                            // callbacks take it down again.
                            showLoadingScreen();
                            // Resets this row's background to the shared middle border before new
                            // results arrive.
                            m_AdditionalCostLayout.setBackgroundDrawable(mMiddleBorder);

                            String pay;

                            // An empty pay field submits the field's hint text as the amount.
                            if(m_GrossNetPayEditText.getText().length() == 0)
                            {
                                pay = m_GrossNetPayEditText.getHint().toString();
                            }
                            else
                            {
                                pay = m_GrossNetPayEditText.getText().toString();
                            }

                            String taxCode;

                            // An empty tax-code field submits the hint, which onCreate and
                            // onToggle keep as the default code, with or without the "S" prefix.
                            if (m_TaxCodeEditText.getText().length() == 0)
                            {
                                taxCode = m_TaxCodeEditText.getHint().toString().toUpperCase(Locale.getDefault());
                            }
                            else
                            {
                                // toUpperCase() with no argument also uses the default locale,
                                // matching the hint branch above.
                                taxCode = m_TaxCodeEditText.getText().toString().toUpperCase();
                            }

                            int mCID = TaxAppDataManager.INSTANCE.getClientID();
                            // Concatenation works because the null check above has already ruled
                            // out null parts; for example, "" + "2" gives "2".
                            String loan_result = m_StudentLoan + m_StudentLoan_2;

                            // The client id comes from TaxAppDataManager and all other arguments
                            // are strings. The listener is the only place where the overlay is
                            // hidden after a send.
                            TaxAppsRequests.getPaySlipCalculatorResults(mCID, pay, m_Period, taxCode, loan_result, m_GrossOrNet, m_isScottish, new HTTPRequest.HTTPRequestListener()
                            {

                                public void onRequestSucceeded(String responses)
                                {
                                    // Response text is turned into bytes with the platform default
                                    // charset and parsed. Each value is then read by a dotted path
                                    // under PayCalc, where the W, M and Y prefixes pick the week,
                                    // month and year figures, and cast to String.
                                    m_NetPay = new XMLDictionary(new ByteArrayInputStream(responses.getBytes()));

                                    //week
                                    String salaryWeek      = (String) m_NetPay.getObjectAtPath("PayCalc.WSalary");
                                    String incomeTaxWeek   = (String) m_NetPay.getObjectAtPath("PayCalc.WIncTax");
                                    String employeesNiWeek = (String) m_NetPay.getObjectAtPath("PayCalc.WNI");
                                    String studentLoanWeek = (String) m_NetPay.getObjectAtPath("PayCalc.WSL");
                                    String netPayWeek      = (String) m_NetPay.getObjectAtPath("PayCalc.WNetPay");
                                    String employersNiWeek = (String) m_NetPay.getObjectAtPath("PayCalc.WEmployersNI");

                                    //month
                                    String salaryMonth      = (String) m_NetPay.getObjectAtPath("PayCalc.MSalary");
                                    String incomeTaxMonth   = (String) m_NetPay.getObjectAtPath("PayCalc.MIncTax");
                                    String employeesNiMonth = (String) m_NetPay.getObjectAtPath("PayCalc.MNI");
                                    String studentLoanMonth = (String) m_NetPay.getObjectAtPath("PayCalc.MSL");
                                    String netPayMonth      = (String) m_NetPay.getObjectAtPath("PayCalc.MNetPay");
                                    String employersNiMonth = (String) m_NetPay.getObjectAtPath("PayCalc.MEmployersNI");

                                    //year
                                    String salaryAnnual      = (String) m_NetPay.getObjectAtPath("PayCalc.YSalary");
                                    String incomeTaxAnnual   = (String) m_NetPay.getObjectAtPath("PayCalc.YIncTax");
                                    String employeesNiAnnual = (String) m_NetPay.getObjectAtPath("PayCalc.YNI");
                                    String studentLoanAnnual = (String) m_NetPay.getObjectAtPath("PayCalc.YSL");
                                    String netPayAnnual      = (String) m_NetPay.getObjectAtPath("PayCalc.YNetPay");
                                    String employersNiAnnual = (String) m_NetPay.getObjectAtPath("PayCalc.YEmployersNI");


                                    // week
                                    m_SalaryWeekTextView.setText(getString(R.string.pound) + salaryWeek);
                                    // Each figure is shown with the pound string resource in front
                                    // of it.
                                    m_IncomeTaxWeekTextView.setText(getString(R.string.pound)+incomeTaxWeek);
                                    m_EmployeesNiWeekTextView.setText(getString(R.string.pound)+employeesNiWeek);
                                    m_StudentLoanWeekTextView.setText(getString(R.string.pound)+studentLoanWeek);
                                    m_NetPayWeekTextView.setText(getString(R.string.pound)+netPayWeek);
                                    m_EmployersNiWeekTextView.setText(getString(R.string.pound)+employersNiWeek);

                                    // month
                                    m_SalaryMonthTextView.setText(getString(R.string.pound)+salaryMonth);
                                    m_IncomeTaxMonthTextView.setText(getString(R.string.pound)+incomeTaxMonth);
                                    m_EmployeesNiMonthTextView.setText(getString(R.string.pound)+employeesNiMonth);
                                    m_StudentLoanMonthTextView.setText(getString(R.string.pound)+studentLoanMonth);
                                    m_NetPayMonthTextView.setText(getString(R.string.pound)+netPayMonth);
                                    m_EmployersNiMonthTextView.setText(getString(R.string.pound)+employersNiMonth);

                                    // year
                                    m_SalaryAnnualTextView.setText(getString(R.string.pound)+salaryAnnual);
                                    m_IncomeTaxAnnualTextView.setText(getString(R.string.pound)+incomeTaxAnnual);
                                    m_EmployeesNiAnnualTextView.setText(getString(R.string.pound)+employeesNiAnnual);
                                    m_StudentLoanAnnualTextView.setText(getString(R.string.pound)+studentLoanAnnual);
                                    m_NetPayAnnualTextView.setText(getString(R.string.pound)+netPayAnnual);
                                    m_EmployersNiAnnualTextView.setText(getString(R.string.pound)+employersNiAnnual);

                                    // Hidden only after every cell has been written, so the grid
                                    // is never interactive while half updated.
                                    hideLoadingScreen();

                                }
                                
                                // On failure the overlay is removed and the grid keeps whatever it
                                // showed before; no error is displayed.
                                public void onRequestFailed()
                                {
                                    hideLoadingScreen();
                                }
                            });
                        }
                        else
                        {

                            // The overlay was not shown on this path; this call just keeps it
                            // hidden and the background enabled.
                            hideLoadingScreen();
                            AlertDialog alert = new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("Please enter your Tax Code.").setPositiveButton("Ok", null).create();
                            alert.show();
                        }

                    }
                    else
                    {
                        hideLoadingScreen();
                        AlertDialog alert = new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("Please ensure all Toggle Buttons have been selected.").setPositiveButton("Ok", null).create();
                        alert.show();
                    }

                }
                else
                {
                    // The offline message uses the UIHelper dialog rather than an
                    // AlertDialog.Builder like the validation errors.
                    UIHelper.initialiseDialog(PaySlipCalculatorActivity.this, "Error", "No internet connection detected", "Ok",null).show();
                }
            }
        });

        // Returns to TabWidgetActivity with CLEAR_TOP and asks it to open tab 2.
        m_BackButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                Intent intent = new Intent(v.getContext(), TabWidgetActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("activeTab", 2);
                PaySlipCalculatorActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Static and shared by all five groups. Every child must be a CustomToggleButton or the cast
     * throws, and each child is checked only when its id equals checkedId.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
        {
            for (int i = 0; i < radioGroup.getChildCount(); i++)
            {
                CustomToggleButton view = (CustomToggleButton) radioGroup.getChildAt(i);
                view.setChecked(view.getId() == checkedId);
            }

        }
    };

    /**
     * Checks the tapped view in its parent RadioGroup, which fires ToggleListener, then rebuilds
     * all five request fields from the buttons' states. The tax-code field and hint are adjusted
     * along the way.
     */
    public void onToggle(View view)
    {
        GradientDrawable checkedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { primaryColour, darkenedColour });
        checkedDrawable.setCornerRadius(15);
        checkedDrawable.setStroke(2, BORDER_COLOR);

        GradientDrawable uncheckedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.LTGRAY, Color.GRAY });
        uncheckedDrawable.setCornerRadius(15);
        uncheckedDrawable.setStroke(2, BORDER_COLOR);

        ((RadioGroup) view.getParent()).check(view.getId());

        // An else branch resets the field to null, so a group with nothing checked blocks the next
        // calculation.
        if(m_YesToggleButton.isChecked()) {
            m_StudentLoan = "1";
        }
        else if(m_NoToggleButton.isChecked()) {
            m_StudentLoan = "";
        }
        else {
            m_StudentLoan = null;
        }

        if(m_YesToggleButton_2.isChecked()) {
            m_StudentLoan_2 = "2";
        }
        else if(m_NoToggleButton_2.isChecked()) {
            m_StudentLoan_2 = "";
        }
        else {
            m_StudentLoan_2 = null;
        }

        // Gross mode wipes any typed code and disables the field. The Scottish block below then
        // runs on the empty text and sets the final hint.
        if(m_GrossToggleButton.isChecked())
        {
            m_GrossOrNet = "G";
            m_GrossOrNetTextView.setText("Net Pay");
            m_TaxCodeEditText.setEnabled(false);
            m_TaxCodeEditText.setInputType(InputType.TYPE_NULL);
            m_TaxCodeEditText.setText("");
            m_TaxCodeEditText.setHint(m_DefaultTaxCode);
        }

        else if(m_NetToggleButton.isChecked())
        {
            // Net mode keeps any typed code and the current hint, and only re-enables editing.
            m_GrossOrNet = "N";
            m_GrossOrNetTextView.setText("Gross Pay");
            m_TaxCodeEditText.setEnabled(true);
            m_TaxCodeEditText.setInputType(64);
        }

        else
        {
            m_GrossOrNet = null;
        }

        // With text present, every "S" is removed and one is prefixed, so "1000L" and "S1000L"
        // both become "S1000L". With no text, only the hint is changed. Because gross mode has
        // just cleared the text, gross mode always ends up on the hint branch.
        if(m_YesToggleButton_scottish.isChecked())
        {
            m_isScottish = "true";

            String text = m_TaxCodeEditText.getText().toString();
            if(text.length()>0)
            {
                String newText = text.replace("S", "");
                m_TaxCodeEditText.setText("S"+newText);
            }
            else
            {
                String code = m_DefaultTaxCode.replace("S", "");
                m_TaxCodeEditText.setHint("S"+code);
            }

        }
        else if(m_NoToggleButton_scottish.isChecked())
        {
            // Strips every "S" from typed text (for example "S1000L" becomes "1000L"), or from the
            // default when setting the hint.
            m_isScottish = "false";

            String text = m_TaxCodeEditText.getText().toString();
            if(text.length() > 0)
            {
                String newText = text.replace("S", "");
                m_TaxCodeEditText.setText(newText);
            }
            else
            {
                m_TaxCodeEditText.setHint(m_DefaultTaxCode.replace("S", ""));
            }
        }
        else
        {
            m_isScottish = null;
        }

        // Week, month and year are tested in that order; the first checked one wins.
        if(m_WeekToggleButton.isChecked())
        {
            m_Period = "W";
        }

        else if(m_MonthToggleButton.isChecked())
        {
            m_Period = "M";
        }

        else if(m_YearToggleButton.isChecked())
        {
            m_Period = "Y";
        }

        else
        {
            m_Period = null;
        }
    }

    /**
     * Disabling m_Background through UIHelper blocks input beneath the overlay while it is
     * visible.
     */
    private void showLoadingScreen()
    {
        m_LoadingScreen.setVisibility(View.VISIBLE);
        UIHelper.enableDisableView(m_Background, false);
    }

    /**
     * Reverses showLoadingScreen. It is also called on validation paths where the overlay was
     * never shown.
     */
    private void hideLoadingScreen()
    {
        m_LoadingScreen.setVisibility(View.GONE);
        UIHelper.enableDisableView(m_Background, true);
    }

    /**
     * Locks the screen to portrait on every resume. If the null check reports true,
     * TaxAppDataManager is re-initialised from the application context, then synchronised with the
     * current connectivity state.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        PaySlipCalculatorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();

        if(isNull)
        {
            TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
        }

        TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which is treated as
     * offline.
     */
    private boolean isConnectedToNetwork()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected()? true : false;
    }

    /**
     * Hides the keyboard for both input fields; it is called before validation so that dialogs and
     * results are not covered.
     */
    private void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_GrossNetPayEditText.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromWindow(m_TaxCodeEditText.getApplicationWindowToken(), 0);
    }

    /**
     * Pairs follow GradientDrawable's corner-radii order (top-left, top-right, bottom-right,
     * bottom-left, each as x then y), so only the top-left pair is non-zero.
     */
    private float[] topLeftCornerRadii() {
        return new float[] { mCornerRadii, mCornerRadii, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    }

    /**
     * Only the second pair, the top-right corner, is rounded.
     */
    private float[] topRightCornerRadii() {
        return new float[] { 0.0f, 0.0f, mCornerRadii, mCornerRadii, 0.0f, 0.0f, 0.0f, 0.0f };
    }

    /**
     * Only the last pair, the bottom-left corner, is rounded.
     */
    private float[] bottomLeftCornerRadii() {
        return new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, mCornerRadii, mCornerRadii};
    }
}
