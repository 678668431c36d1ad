/*
 * Drives the Calculators tab and each calculator screen under Robolectric by typing into fields,
 * tapping toggles and Calculate, then reading the result views. Every calculator but VAT gets its
 * answer asynchronously from the calc service that the @Before method starts. The calculate helper
 * therefore clicks and then waits until a result text changes, while the VAT screen is read right
 * after its click. Screens are reached either through the menu, where open matches a button by its
 * label, or directly by class with an "irish" extra, where start builds the intent. The helpers at
 * the end find views by id and read dialogs through Robolectric shadows.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvano.taxappslib.widgets.CustomButton;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Calculators tab (job 6), VAT on the phone (job 7) and the calculators worked out by the service (jobs 8-16) */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest extends TestSupport {

	/**
	 * Expected dialog texts; PICK_TOGGLES has no trailing full stop, so the tests strip one from
	 * the shown message before comparing.
	 */
	private static final String OUTDATED = "You have followed an outdated link";
	private static final String NO_NETWORK = "No internet connection detected";
	private static final String PICK_TOGGLES = "Please ensure all Toggle Buttons have been selected";

	/**
	 * Runs before every test so each calculator request has a service to reach;
	 * calculatorRequestsTravelOverHttps calls startCalcService again after changing a proxy
	 * property.
	 */
	@Before
	public void pointAtCalcService() throws Exception {
		TestSupport.startCalcService();
	}

	// ---- job 6: the Calculators menu

	@Test
	public void calculatorsTabShowsTheSettingsCalculatorsAndEachButtonOpensItsCalculator() throws Exception {
		TabWidgetActivity tabs = TestSupport.start(TabWidgetActivity.class, null);
		Activity menu = TestSupport.startTab(tabs, "calculators");
		// settings.xml's calculators list, in its order
		List<String> names = Arrays.asList("VAT", "Corporation Tax", "Company Car", "Should I Incorporate?", "Payslip Calculator",
				"Inheritance Tax", "Self Employed Tax", "Mortgage Payments", "Capital Gains Tax", "Irish VAT", "Irish Corporation Tax",
				"Irish Capital Acquisitions Tax", "Irish Mortgage", "Irish Capital Gains Tax", "Irish PAYE Tax");
		// The labels come from the CustomButton children in layout order, so this also checks that
		// the menu keeps the settings order.
		assertEquals(names, labels(menu));

		// Paired by index with names: every Irish entry but PAYE opens a UK screen class, and
		// Capital Acquisitions Tax opens the inheritance screen.
		Class<?>[] opened = { VatCalculatorActivity.class, CorporationTaxCalculatorActivity.class, CompanyCarCalculatorActivity.class,
				IncorporateCalculatorActivity.class, PaySlipCalculatorActivity.class, InheritanceCalculatorActivity.class,
				SelfEmployedCalculatorActivity.class, MortgagePaymentCalculatorActivity.class, CapitalGainsTaxCalculatorActivity.class,
				VatCalculatorActivity.class, CorporationTaxCalculatorActivity.class, InheritanceCalculatorActivity.class,
				MortgagePaymentCalculatorActivity.class, CapitalGainsTaxCalculatorActivity.class, IrePAYECalculatorActivity.class };
		for (int i = 0; i < names.size(); i++) {
			// getNextStartedActivity hands back and removes the intent just started, so each pass
			// of the loop sees only its own button's intent.
			buttons(menu).get(i).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(names.get(i), opened[i].getName(), intent.getComponent().getClassName());
			// the Irish PAYE calculator is Irish only and reads no "irish" extra
			if (!names.get(i).equals("Irish PAYE Tax")) {
				// getBooleanExtra falls back to false when the extra is absent, so UK entries pass
				// whether or not they set it.
				assertEquals(names.get(i), names.get(i).startsWith("Irish"), intent.getBooleanExtra("irish", false));
			}
		}
	}

	@Test
	public void irishDefaultCountryRelabelsTheButtonsWhichStillOpenTheirOwnCalculators() throws Exception {
		// The settings text's UK default-country element is swapped for an Ireland one before the
		// tab is built; the list still yields fifteen buttons, only some relabelled.
		TestSupport.useSettings("<defaultCountry>UK</defaultCountry>", "<defaultCountry>Ireland</defaultCountry>");
		Activity menu = TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "calculators");
		assertEquals(Arrays.asList("VAT Calculation", "Corporation Tax", "Company Car", "Should I Incorporate?", "Payslip Calculator",
				"Inheritance Tax", "Self Employed Tax", "Mortgage Payments", "Capital Gains Tax", "VAT Calculation", "Corporation Tax",
				"Irish Capital Acquisitions Tax", "Mortgage Payments", "Capital Gains Tax", "Irish PAYE Tax"), labels(menu));

		// the second "Corporation Tax" is the Irish one
		buttons(menu).get(10).performClick();
		// The Irish screen shows its own non-trading income label and a euro total, unlike the UK
		// one.
		Activity corporationTax = TestSupport.startNext(menu);
		assertEquals("Non-trading income", text(corporationTax, R.id.assocCompaniesNonTradngIncomeTextView));
		assertEquals("€0", text(corporationTax, R.id.corporationTaxPayable));

		// the VAT calculator follows the default country even from the UK button
		buttons(menu).get(0).performClick();
		Activity vat = TestSupport.startNext(menu);
		// Though the UK button sends irish as false, the screen takes the euro symbol and the 23
		// rate hint from the default country.
		assertEquals("€", text(vat, R.id.currencySymbolTextView));
		assertEquals("23", ((EditText) vat.findViewById(R.id.vatRateEditText)).getHint().toString());
	}

	@Test
	public void anUnknownCalculatorNameShowsTheOutdatedLinkDialog() throws Exception {
		// Puts a name no calculator answers to in front of VAT; the menu still builds a button for
		// it, labelled with the name as given.
		TestSupport.useSettings("<calculators>VAT,", "<calculators>Tax Refund Estimator, VAT,");
		Activity menu = TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "calculators");
		assertEquals("Tax Refund Estimator", labels(menu).get(0));

		buttons(menu).get(0).performClick();
		// The tap shows the outdated-link dialog and starts no activity, so no intent is queued.
		assertEquals(OUTDATED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	// ---- job 7: VAT, worked out on the phone

	@Test
	public void vatWorksOutInclusiveAndExclusiveAmounts() throws Exception {
		Activity vat = open("VAT");
		// VAT included, rate left empty (hint 20%): net = 240 x 100 / 120 = 200, VAT = 40
		type(vat, R.id.amountEditText, "240");
		// Yes means the typed amount already includes VAT.
		vat.findViewById(R.id.yesButton).performClick();
		calculateButton(vat).performClick();
		// vatResults lists net, VAT and total, in that order.
		assertEquals(Arrays.asList("£200", "£40", "£240"), vatResults(vat));

		// VAT on top at 5%: VAT = 160 x 5 / 100 = 8, total = 168
		type(vat, R.id.amountEditText, "160");
		// A typed rate overrides the 20 hint.
		type(vat, R.id.vatRateEditText, "5");
		vat.findViewById(R.id.noButton).performClick();
		calculateButton(vat).performClick();
		assertEquals(Arrays.asList("£160", "£8", "£168"), vatResults(vat));
	}

	// ---- jobs 8-16: through the calc service

	@Test
	public void corporationTaxIsWorkedOutForTheUkAndForIreland() throws Exception {
		Activity uk = open("Corporation Tax");
		// associated companies left empty (hint 1): limits 50,000 / 2 = 25,000 and 250,000 / 2 = 125,000;
		// 100,000 x 25% - 3/200 x (125,000 - 100,000) = 25,000 - 375 = 24,625
		type(uk, R.id.tradingProfitLossEditText, "100000");
		// calculate waits for the service's answer, so the expected text must differ from what the
		// result view showed before the click.
		assertEquals("£24625", calculate(uk, R.id.corporationTaxPayable));

		Activity irish = open("Irish Corporation Tax");
		// 100,000 x 12.5% + non-trading left empty (hint 0) + 10,000 x 33% = 12,500 + 3,300 = 15,800
		type(irish, R.id.tradingProfitLossEditText, "100000");
		type(irish, R.id.capitalGainEditText, "10000");
		// The euro symbol comes from the irish extra that the menu's Irish button sends.
		assertEquals("€15800", calculate(irish, R.id.corporationTaxPayable));
	}

	@Test
	public void calculatorRequestsTravelOverHttps() throws Exception {
		// with no plain HTTP proxy set, only an HTTPS request reaches the service
		System.clearProperty("http.proxyHost");
		// startCalcService runs again in finally even when the assertion fails, so the tests after
		// this one don't inherit the cleared http.proxyHost.
		try {
			Activity uk = open("Corporation Tax");
			type(uk, R.id.tradingProfitLossEditText, "100000");
			assertEquals("£24625", calculate(uk, R.id.corporationTaxPayable));
		}
		finally {
			TestSupport.startCalcService();
		}
	}

	@Test
	public void companyCarBenefitsAreWorkedOutFromThePriceEmissionsAndToggles() throws Exception {
		// The fuel, Yes and forty-percent toggles must all be set;
		// calculatorsWithTogglesAskForThemBeforeCalculating shows Calculate refusing otherwise.
		Activity car = open("Company Car");
		type(car, R.id.carListPriceEditText, "30000");
		type(car, R.id.employeeContributionPurchaseEditText, "6000");
		type(car, R.id.co2EditText, "112");
		type(car, R.id.employeeContributionUseEditText, "500");
		car.findViewById(R.id.fuelDieselButton).performClick();
		car.findViewById(R.id.yesButton).performClick();
		car.findViewById(R.id.fortyPercentButton).performClick();
		// 112 g/km: 17% at 55 + (112 - 55) / 5 = 11 -> 28%, diesel +4 -> 32%
		// car = (30,000 - 5,000 contribution cap) x 32% - 500 = 7,500; fuel = 28,200 x 32% = 9,024
		// class 1A = 15% x 16,524 = 2,478.60; tax = 40% x 16,524 = 6,609.60
		assertEquals("£7500.00", calculate(car, R.id.carBenefitTextView));
		// Once calculate has seen the car benefit change, the other results of the same answer are
		// read directly.
		assertEquals("£9024.00", text(car, R.id.fuelBenefitTextView));
		assertEquals("£2478.60", text(car, R.id.classAPayableTextView));
		assertEquals("£6609.60", text(car, R.id.taxPayableTextView));

		// 0 g/km, petrol: 3%; car = 25,000 x 3% - 500 = 250; no fuel benefit at zero emission; class 1A 37.50
		type(car, R.id.co2EditText, "0");
		car.findViewById(R.id.fuelOtherButton).performClick();
		assertEquals("£250.00", calculate(car, R.id.carBenefitTextView));
		assertEquals("£0.00", text(car, R.id.fuelBenefitTextView));
		assertEquals("£37.50", text(car, R.id.classAPayableTextView));
	}

	@Test
	public void shouldIIncorporateComparesSoleTraderAndCompanyTax() throws Exception {
		Activity incorporate = open("Should I Incorporate?");
		type(incorporate, R.id.taxableProfitEditText, "60000");
		// The Scottish Yes picks the Scottish bands used in the figures below.
		incorporate.findViewById(R.id.yesButtonScottish).performClick();
		// partners left empty (hint 1). Sole trader, Scottish bands on 60,000 - 12,570 = 47,430:
		// 2,827 x 19% + 12,094 x 20% + 16,171 x 21% + 16,338 x 42% = 537.13 + 2,418.80 + 3,395.91 + 6,861.96 = 13,213.80
		// NI 37,700 x 6% + 9,730 x 2% = 2,456.60 -> 15,670.40
		// Company: 60,000 x 25% - 3/200 x 190,000 = 12,150; dividend 47,850 - 12,570 = 35,280: 500 at 0, 34,780 x 8.75% = 3,043.25 -> 15,193.25
		assertEquals("£15670.40", calculate(incorporate, R.id.soleTraderTextView));
		assertEquals("£15193.25", text(incorporate, R.id.companyTextView));
		// Saving = 15,670.40 sole trader - 15,193.25 company = 477.15.
		assertEquals("£477.15", text(incorporate, R.id.savingTextView));
	}

	@Test
	public void payslipWorksOutTheDeductionsFromGrossPay() throws Exception {
		Activity payslip = open("Payslip Calculator");
		payslip.findViewById(R.id.netButton).performClick(); // "Net": the pay typed is gross
		payslip.findViewById(R.id.monthButton).performClick();
		payslip.findViewById(R.id.yesButton).performClick(); // plan 1; plan 2 stays No, Scottish stays No
		type(payslip, R.id.grossPayEditText, "3000");
		type(payslip, R.id.taxCodeEditText, "1257L");
		// 36,000 a year, tax code 1257L: tax 23,430 x 20% = 4,686; NI 23,430 x 8% = 1,874.40;
		// plan 1 loan (36,000 - 26,065) x 9% = 894.15; net 28,545.45; employer NI 31,000 x 15% = 4,650
		assertEquals("£28545.45", calculate(payslip, R.id.netPayAnnualTextView));
		assertEquals("£894.15", text(payslip, R.id.studentLoanAnnualTextView));
		// Monthly income tax = 4,686 / 12 = 390.50.
		assertEquals("£390.50", text(payslip, R.id.incomeTaxMonthTextView));
		assertEquals("£4650.00", text(payslip, R.id.employersNiAnnualTextView));

		// "Gross": the 3,000 a month typed is net, the gross is worked out with the DefaultRates code (1257L):
		// net = g - 20% (g - 12,570) - 8% (g - 12,570) - 9% (g - 26,065) = 0.63 g + 5,865.45 = 36,000 -> g = 47,832.62
		payslip.findViewById(R.id.grossButton).performClick();
		assertEquals("£47832.62", calculate(payslip, R.id.salaryAnnualTextView));
	}

	@Test
	public void inheritanceTaxAndCapitalAcquisitionsTaxAreWorkedOutFromTheEstate() throws Exception {
		Activity uk = open("Inheritance Tax");
		type(uk, R.id.propertyEditText, "400000");
		type(uk, R.id.cashAndSavingsEditText, "100000");
		type(uk, R.id.otherPropertyEditText, "120000");
		type(uk, R.id.mortgagesLoansEditText, "50000");
		type(uk, R.id.sumFromEstateEditText, "30000");
		// net estate 570,000; 30,000 to charity is at least 10% of 570,000 - 325,000 = 245,000: 36%
		// (570,000 - 30,000 - 325,000) x 36% = 77,400
		assertEquals("£77400.00", calculate(uk, R.id.ihtLiabilityTextView));
		// Net estate = 400,000 + 100,000 + 120,000 - 50,000 = 570,000; the sum left to charity
		// does not reduce it.
		assertEquals("£570000.00", text(uk, R.id.netEstateTextView));

		Activity irish = open("Irish Capital Acquisitions Tax");
		type(irish, R.id.propertyEditText, "500000");
		type(irish, R.id.mortgagesLoansEditText, "20000");
		type(irish, R.id.sumPaidByAquirerEditText, "30000");
		type(irish, R.id.valueOfLifetimeGiftsEditText, "100000");
		((Spinner) irish.findViewById(R.id.relationshipSpinner)).setSelection(1); // group A
		// net estate 480,000; taxable 480,000 - 30,000 = 450,000; threshold 400,000 - 100,000 = 300,000; 150,000 x 33% = 49,500
		assertEquals("€49500.00", calculate(irish, R.id.ihtLiabilityTextView));
		// 500,000 - 20,000 mortgages = 480,000; the sum paid by the acquirer comes off only in the
		// taxable amount.
		assertEquals("€480000.00", text(irish, R.id.netEstateTextView));
	}

	@Test
	public void selfEmployedTaxAndNiAreWorkedOutFromTheProfit() throws Exception {
		Activity selfEmployed = open("Self Employed Tax");
		type(selfEmployed, R.id.taxableProfitEditText, "110000");
		selfEmployed.findViewById(R.id.noButtonScottish).performClick();
		// allowance 12,570 - 10,000 / 2 = 7,570; taxable 102,430: 37,700 x 20% + 64,730 x 40% = 7,540 + 25,892 = 33,432
		// NI 37,700 x 6% + 59,730 x 2% = 2,262 + 1,194.60 = 3,456.60
		assertEquals("£33432.00", calculate(selfEmployed, R.id.incomeTaxTextView));
		assertEquals("£3456.60", text(selfEmployed, R.id.niTextView));
	}

	@Test
	public void mortgagePaymentsAreWorkedOutFromTheLoanRateAndTerm() throws Exception {
		Activity mortgage = open("Mortgage Payments");
		type(mortgage, R.id.loanEditText, "200000");
		type(mortgage, R.id.interestRateEditText, "5");
		type(mortgage, R.id.yearsToRepayEditText, "25");
		// The overpayment is added to the monthly repayment: 1,169.18 + 100 = 1,269.18.
		type(mortgage, R.id.overpayEditText, "100");
		// r = 5% / 12, n = 300: 200,000 r / (1 - (1 + r)^-300) = 1,169.18; interest only 200,000 r = 833.33;
		// total interest 300 x 1,169.1801 - 200,000 = 150,754.02; with the overpayment 1,269.18
		assertEquals("£1169.18", calculate(mortgage, R.id.repaymentsTextView));
		assertEquals("£833.33", text(mortgage, R.id.interestOnlyTextView));
		assertEquals("£150754.02", text(mortgage, R.id.totalInterestTextView));
		assertEquals("£1269.18", text(mortgage, R.id.overpayRepaymentTextView));
	}

	@Test
	public void capitalGainsTaxIsWorkedOutForTheUkAndForIreland() throws Exception {
		Activity uk = open("Capital Gains Tax");
		type(uk, R.id.capitalGainEditText, "60000");
		type(uk, R.id.capitalLossesEditText, "5000");
		type(uk, R.id.otherTaxableIncomeEditText, "20000");
		type(uk, R.id.earnedTaxableIncomeEditText, "10000");
		// Scottish Yes then No leaves No checked, as asserted below, so the rest-of-UK bands
		// apply.
		uk.findViewById(R.id.noButton).performClick();
		uk.findViewById(R.id.noButtonRPL).performClick();
		uk.findViewById(R.id.yesButtonScottish).performClick();
		uk.findViewById(R.id.noButtonScottish).performClick();
		assertTrue(((CompoundButton) uk.findViewById(R.id.noButtonScottish)).isChecked());
		// net 60,000 - 5,000 - 3,000 = 52,000; basic band left 50,270 - 30,000 = 20,270:
		// 20,270 x 18% + 31,730 x 24% = 3,648.60 + 7,615.20 = 11,263.80
		assertEquals("£11263.80", calculate(uk, R.id.cgtPayableTextView));
		assertEquals("£52000.00", text(uk, R.id.netChargeableGainsTextView));

		Activity irish = open("Irish Capital Gains Tax");
		type(irish, R.id.capitalGainEditText, "50000");
		irish.findViewById(R.id.yesButton).performClick();
		irish.findViewById(R.id.noButtonRPL).performClick();
		// losses left empty (hint 0): 50,000 - 1,270 = 48,730 at 10% = 4,873
		assertEquals("€4873.00", calculate(irish, R.id.cgtPayableTextView));
		assertEquals("€48730.00", text(irish, R.id.netChargeableGainsTextView));
	}

	@Test
	public void irishPayeIsWorkedOutFromTheIncomeAndStatus() throws Exception {
		Activity paye = open("Irish PAYE Tax");
		type(paye, R.id.grossAnnualIncomeEditText, "60000");
		((Spinner) paye.findViewById(R.id.statusSpinner)).setSelection(1); // married, one income
		// tax 53,000 x 20% + 7,000 x 40% = 13,400; credits 4,000 + 2,000 = 6,000 -> 7,400
		// USC 12,012 x 0.5% + 15,370 x 2% + 32,618 x 3% = 60.06 + 307.40 + 978.54 = 1,346; PRSI 60,000 x 4.125% = 2,475
		// net 60,000 - 7,400 - 1,346 - 2,475 = 48,779; employer 60,000 x 11.15% = 6,690
		assertEquals("€48779.00", calculate(paye, R.id.netIncomeTextView));
		assertEquals("€13400.00", text(paye, R.id.grossTaxTextView));
		assertEquals("€6000.00", text(paye, R.id.taxCreditsTextView));
		assertEquals("€7400.00", text(paye, R.id.incomeTaxTextView));
		assertEquals("€1346.00", text(paye, R.id.uscTextView));
		assertEquals("€2475.00", text(paye, R.id.prsiTextView));
		assertEquals("€6690.00", text(paye, R.id.prsiEmployerTextView));
	}

	// ---- the rules these jobs rest on

	@Test
	public void emptyFieldsFallBackToTheirHints() throws Exception {
		// Irish VAT: the rate hint is 23%: net = 123 x 100 / 123 = 100, VAT = 23
		Activity vat = start(VatCalculatorActivity.class, true);
		// start sends irish as true straight to the screen, skipping the menu, and the euro symbol
		// and 23 hint follow from it.
		type(vat, R.id.amountEditText, "123");
		vat.findViewById(R.id.yesButton).performClick();
		calculateButton(vat).performClick();
		assertEquals(Arrays.asList("€100", "€23", "€123"), vatResults(vat));

		// mortgage with every field empty: a loan of 0 goes as 1, at the hints 1% over 20 years:
		// 240 x 1 x r / (1 - (1 + r)^-240) - 1 = 240 x 0.0045989 - 1 = 0.10 (r = 1% / 12)
		Activity mortgage = start(MortgagePaymentCalculatorActivity.class, false);
		// The mortgage answer comes from the service, so calculate is used even with nothing
		// typed.
		assertEquals("£0.10", calculate(mortgage, R.id.totalInterestTextView));
	}

	@Test
	public void calculatorsWithTogglesAskForThemBeforeCalculating() throws Exception {
		// Opened directly with nothing touched, each of these four screens refuses to calculate
		// until its toggles are set, and says so in a dialog.
		for (Class<? extends Activity> calculator : Arrays.asList(VatCalculatorActivity.class, CompanyCarCalculatorActivity.class,
				CapitalGainsTaxCalculatorActivity.class, PaySlipCalculatorActivity.class)) {
			calculateButton(start(calculator, false)).performClick();
			assertEquals(calculator.getSimpleName(), PICK_TOGGLES, latestDialogMessage().replaceAll("\\.$", ""));
		}

		// a net payslip needs a typed tax code
		Activity payslip = start(PaySlipCalculatorActivity.class, false);
		// Plan 2 and Scottish start at No, so once Net, Month and plan 1's No are tapped, only the
		// empty tax code is left to ask for.
		payslip.findViewById(R.id.netButton).performClick();
		payslip.findViewById(R.id.monthButton).performClick();
		payslip.findViewById(R.id.noButton).performClick();
		calculateButton(payslip).performClick();
		assertEquals("Please enter your Tax Code.", latestDialogMessage());

		// a second tap on plan 2's No leaves plan 2 unanswered, which is asked for too
		payslip.findViewById(R.id.grossButton).performClick();
		// Gross mode needs no tax code, so the dialog that follows can only be about the toggle.
		payslip.findViewById(R.id.noButton2).performClick();
		payslip.findViewById(R.id.noButton2).performClick();
		calculateButton(payslip).performClick();
		assertEquals(PICK_TOGGLES, latestDialogMessage().replaceAll("\\.$", ""));
	}

	@Test
	public void residentialPropertyTurnsTheCapitalGainsReliefOff() throws Exception {
		// With a gain and the relief's Yes chosen, tapping RPL Yes (residential property) must
		// disable the relief's Yes button.
		Activity cgt = start(CapitalGainsTaxCalculatorActivity.class, false);
		type(cgt, R.id.capitalGainEditText, "20000");
		cgt.findViewById(R.id.yesButton).performClick();
		cgt.findViewById(R.id.yesButtonRPL).performClick();
		assertFalse(cgt.findViewById(R.id.yesButton).isEnabled());
		// no relief: (20,000 - 3,000) x 18% = 3,060 (with the relief it would be 14%: 2,380)
		assertEquals("£3060.00", calculate(cgt, R.id.cgtPayableTextView));

		// Yes then No: the relief's No comes back checked and counts
		Activity switched = start(CapitalGainsTaxCalculatorActivity.class, false);
		type(switched, R.id.capitalGainEditText, "20000");
		switched.findViewById(R.id.yesButtonRPL).performClick();
		switched.findViewById(R.id.noButtonRPL).performClick();
		// Choosing RPL No after Yes gives the relief choice back with its No checked.
		assertTrue(((CompoundButton) switched.findViewById(R.id.noButton)).isChecked());
		assertEquals("£3060.00", calculate(switched, R.id.cgtPayableTextView));
	}

	@Test
	public void aFailedRequestTakesTheLoadingScreenDown() throws Exception {
		// Every screen is started first, so their start-up requests still reach the working
		// service.
		List<Activity> calculators = new ArrayList<Activity>();
		for (Class<? extends Activity> calculator : Arrays.asList(MortgagePaymentCalculatorActivity.class, CorporationTaxCalculatorActivity.class,
				IncorporateCalculatorActivity.class, InheritanceCalculatorActivity.class, SelfEmployedCalculatorActivity.class, IrePAYECalculatorActivity.class)) {
			calculators.add(start(calculator, false));
		}
		finishRequests(); // the synchronisations the screens started
		// Saved so it can be put back in finally.
		String port = System.getProperty("https.proxyPort");
		// Binding port 0 takes a free port, and closing it frees it again, so the number now names
		// a port nothing listens on and HTTPS connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			for (Activity calculator : calculators) {
				// The black fade must show as soon as Calculate is tapped and end GONE, not just
				// INVISIBLE, with Calculate enabled again once the refused request ends.
				View loading = calculator.findViewById(R.id.blackFade);
				calculateButton(calculator).performClick();
				assertEquals(View.VISIBLE, loading.getVisibility());
				TestSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE);
				assertEquals(calculator.getClass().getSimpleName(), View.GONE, loading.getVisibility());
				assertTrue(calculateButton(calculator).isEnabled());
			}
		}
		finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Test
	public void withoutANetworkTheServiceCalculatorsSayNoInternetConnection() throws Exception {
		// Robolectric's connectivity shadow now reports no active network, and the calculators
		// show a dialog instead of sending a request.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AlertDialog previous = null;
		for (Class<? extends Activity> calculator : Arrays.asList(CorporationTaxCalculatorActivity.class, CompanyCarCalculatorActivity.class,
				IncorporateCalculatorActivity.class, PaySlipCalculatorActivity.class, InheritanceCalculatorActivity.class,
				SelfEmployedCalculatorActivity.class, MortgagePaymentCalculatorActivity.class, CapitalGainsTaxCalculatorActivity.class,
				IrePAYECalculatorActivity.class)) {
			calculateButton(start(calculator, false)).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Each calculator must open a dialog of its own, so a message left behind by the
			// previous one can't pass the check.
			assertNotSame(calculator.getSimpleName(), previous, dialog);
			assertEquals(calculator.getSimpleName(), NO_NETWORK, latestDialogMessage());
			previous = dialog;
		}
	}

	// ---- helpers

	/** Opens a calculator from the Calculators tab by its button's label */
	private static Activity open(String label) throws Exception {
		// indexOf returns the first match, so with duplicate labels the earliest button opens; an
		// absent label gives -1 and get throws.
		Activity menu = TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "calculators");
		buttons(menu).get(labels(menu).indexOf(label)).performClick();
		return TestSupport.startNext(menu);
	}

	private static <T extends Activity> T start(Class<T> calculator, boolean irish) {
		// Builds the intent by hand with the irish extra and launches the given class without the
		// menu.
		return TestSupport.start(calculator, new Intent(RuntimeEnvironment.getApplication(), calculator).putExtra("irish", irish));
	}

	private static List<CustomButton> buttons(Activity menu) {
		// Only CustomButton children are kept, in layout order, so indices line up with labels and
		// with the opened array.
		ViewGroup list = menu.findViewById(R.id.linearLayout1);
		List<CustomButton> buttons = new ArrayList<CustomButton>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof CustomButton) {
				buttons.add((CustomButton) list.getChildAt(i));
			}
		}
		return buttons;
	}

	private static List<String> labels(Activity menu) {
		List<String> labels = new ArrayList<String>();
		for (CustomButton button : buttons(menu)) {
			labels.add(button.getText().toString());
		}
		return labels;
	}

	private static View calculateButton(Activity calculator) {
		// Calculate is the first child of its layout.
		return ((ViewGroup) calculator.findViewById(R.id.calculateButtonLayout)).getChildAt(0);
	}

	/** Clicks Calculate and waits for the service's answer to change the given result */
	private static String calculate(Activity calculator, int resultId) throws InterruptedException {
		// Waits for any change from the text seen before the click; a calculation that returns
		// that same text again never satisfies the wait.
		String before = text(calculator, resultId);
		calculateButton(calculator).performClick();
		TestSupport.waitFor(() -> !text(calculator, resultId).equals(before));
		return text(calculator, resultId);
	}

	/**
	 * Sets the text only, with no focus or key events.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> vatResults(Activity vat) {
		return Arrays.asList(text(vat, R.id.netCostGainsTextView), text(vat, R.id.vatTextView), text(vat, R.id.totalCostTextView));
	}

	private static String latestDialogMessage() {
		// Reads the message of the most recently shown AlertDialog through its Robolectric shadow.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
