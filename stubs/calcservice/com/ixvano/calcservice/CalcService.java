/*
 * Stand-in for the calc web service the app talks to (https://www.calcservice.example/calcs/Service1.svc/<Method>?...),
 * which can't be had here. A small com.sun.net.httpserver server on 127.0.0.1 that the app reaches as its HTTP proxy
 * (http.proxyHost / http.proxyPort), so requests arrive with absolute URIs and are matched on their path.
 * Anything it does not know (a map image, a Facebook profile...) gets a 404.
 * HTTPS: startTls gives it a proxy (https.proxyHost / https.proxyPort) that answers each CONNECT, ends the TLS with a
 * certificate for the service's host that keytool makes once (a client trusts it through keyStore()) and hands the
 * requests on to the server; their links are https ones.
 *
 * Run on its own:  java stubs/calcservice/com/ixvano/calcservice/CalcService.java [port (8080)] [data folder (src/main/assets)] [TLS proxy port (8443)]
 * In-process:      CalcService.start(0, folder) answers the started server on a free port; startTls(0, its port) the TLS proxy.
 *
 * Data, from the data folder:
 *  - GetUpdateDates: <UpdateDates><AboutUs>yyyy-MM-ddTHH:mm:ss</AboutUs>...</UpdateDates>, one child per data file present
 *    (AboutUs, Services, News, TaxTips, Testimonials, Contact, Disclaimer, TaxRates, TaxDates, DefaultRates -> <Key>.xml),
 *    the date being the file's last-modified time in the default time zone.
 *  - GetAboutUs, GetServices, GetNews, GetTaxTips, GetTestimonials, GetContact, GetDisc, GetDefaultRates: the file's content.
 *  - GetTaxDates, GetTaxRates: <string>http(s)://<same host>/files/TaxDates.xml</string>; /files/<file> serves the file.
 *
 * Calculators (UK 2025/26, Ireland 2025; money to two decimals, <int> whole; empty or missing numbers count as 0):
 *  - GetCorpTax -> <int>: 19% up to £50,000, 25% over £250,000, in between 25% less 3/200 of (upper limit - profit);
 *    both limits divided by 1 + associated companies.
 *  - IreGetCorpTax -> <int>: 12.5% trading, 25% non-trading income, 33% capital gain.
 *  - GetCoCarTax -> CoCarTax.CarBenefit, Class1A, FuelBenefit, TaxPayable: 3% at 0 g/km, 15% for 1-50, 16% for 51-54,
 *    +1% per further 5 g/km, 37% cap; diesel (D) +4% within the cap. Car benefit = (list price - purchase contribution,
 *    at most £5,000) x % - private-use contribution, not below 0; fuel benefit = £28,200 x % when the employer pays fuel;
 *    none at 0 g/km; Class 1A = 15% and tax payable = RateOfTax% of both benefits.
 *  - GetSECalc -> SECalc.Tax, NI: personal allowance £12,570 less £1 per £2 over £100,000; on taxable income UK 20/40/45%
 *    to £37,700 and £125,140, or Scottish 19/20/21/42/45/48% to £15,397, £27,491, £43,662, £75,000 of income (less the
 *    £12,570 allowance) and £125,140; Class 4 NI 6% between £12,570 and £50,270, 2% above.
 *  - GetIncOrNot -> IncOrNot.SoleTrader, Company, Saving: sole traders / partners pay GetSECalc's tax and NI on equal shares;
 *    the company pays GetCorpTax's tax (no associates) and each partner dividend tax on an equal share of the rest
 *    (after the personal allowance, £500 at 0%, then 8.75/33.75/39.35% in the UK bands); Saving = SoleTrader - Company.
 *  - GetPayCalc -> PayCalc.{W,M,Y}{Salary, IncTax, NI, SL, NetPay, EmployersNI}: pay annualised (W x52, M x12); allowance =
 *    the tax code's number x 10 (negative for K codes), Scottish bands when Scottish is true or the code starts with S;
 *    employee NI 8% between £12,570 and £50,270, 2% above; employer NI 15% above £5,000; student loan 9% above £26,065
 *    (plan 1) or £28,470 (plan 2), the lower when both; NetGross G: the gross whose net is the pay given; W = Y/52, M = Y/12.
 *  - GetIHT -> IHTCalc.NetEstate, IHTLiability: net estate = assets (Residence among them) - debts; nil-rate band £325,000;
 *    the charity gift is exempt; 40% above, 36% when the charity gift is at least 10% of the net estate less the band.
 *  - IreGetIHT -> IreIHTCalc.IreNetEstate, IreIHTLiability: taxable = net estate - sum paid by the acquirer; spouse (S)
 *    exempt; threshold A €400,000, B €40,000, C €20,000, less prior gifts; 33% above.
 *  - GetMortCalc -> MortCalc.Repayment, InterestOnly (monthly), TotalInterest, OverpayRepayment, OverpaySavedMonths,
 *    OverpaySavedAmount: annuity repayment; with the monthly overpayment, month by month until paid off.
 *  - GetCGTCalc -> CGTCalc.NetGain, CGTPayable: gain - losses - £3,000; 14% with business asset disposal relief, else 18%
 *    on the part within the basic band the income leaves (£50,270 - other and earned income), 24% above.
 *  - IreGetCGTCalc16 -> IreCGTCalc.IreNetGain, IreCGTPayable: gain - losses - €1,270; 10% with entrepreneur relief,
 *    else 33%; a principal private residence (Residential Y) is exempt.
 *  - IreGetPayCalc -> IrePayCalc.YSalary, YUSC, YPRSI, YGrossTax, YTaxCred, YIncTax, YNetPay, MNetPay, WNetPay,
 *    YEmployersPRSI: 20% up to €44,000 (S, W), €48,000 (L), €53,000 (M1), €88,000 (M2), 40% above; credits €2,000 (S),
 *    €4,000 (M1, M2), €3,900 (L), €2,540 (W), each plus the €2,000 employee credit; USC none at or under €13,000, else
 *    0.5% to €12,012, 2% to €27,382, 3% to €70,044, 8% above; PRSI 4.125% (4.1%, from October 4.2%;
 *    none at or under €18,304); employer 11.15%.
 */
package com.ixvano.calcservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CalcService {

	static final String SERVICE = "/calcs/Service1.svc/", FILES = "/files/", HOST = "www.calcservice.example", PASSWORD = "calcservice";
	static final String[] KEYS = { "AboutUs", "Services", "News", "TaxTips", "Testimonials", "Contact", "Disclaimer", "TaxRates", "TaxDates", "DefaultRates" };
	static final Map<String, String> DATA = Map.of("GetAboutUs", "AboutUs", "GetServices", "Services", "GetNews", "News", "GetTaxTips", "TaxTips",
		"GetTestimonials", "Testimonials", "GetContact", "Contact", "GetDisc", "Disclaimer", "GetDefaultRates", "DefaultRates");
	static final Map<String, String> LINKS = Map.of("GetTaxDates", "TaxDates", "GetTaxRates", "TaxRates");
	static final Map<String, Function<Q, String>> CALCS = Map.ofEntries(
		Map.entry("GetCorpTax", CalcService::corpTax), Map.entry("IreGetCorpTax", CalcService::ireCorpTax),
		Map.entry("GetCoCarTax", CalcService::coCarTax), Map.entry("GetSECalc", CalcService::seCalc),
		Map.entry("GetIncOrNot", CalcService::incOrNot), Map.entry("GetPayCalc", CalcService::payCalc),
		Map.entry("GetIHT", CalcService::iht), Map.entry("IreGetIHT", CalcService::ireIht),
		Map.entry("GetMortCalc", CalcService::mortCalc), Map.entry("GetCGTCalc", CalcService::cgtCalc),
		Map.entry("IreGetCGTCalc16", CalcService::ireCgtCalc), Map.entry("IreGetPayCalc", CalcService::irePayCalc));

	// Tax bands: upper limits of each band but the last, and the rate of each band
	static final double[] UK = { 37700, 125140 }, UK_RATES = { .20, .40, .45 };
	static final double[] SCOT = { 15397 - 12570, 27491 - 12570, 43662 - 12570, 75000 - 12570, 125140 }, SCOT_RATES = { .19, .20, .21, .42, .45, .48 };
	static final double[] DIV = { 500, 37700, 125140 }, DIV_RATES = { 0, .0875, .3375, .3935 };
	static final double[] NI = { 12570, 50270 };
	static final double[] USC = { 12012, 27382, 70044 }, USC_RATES = { .005, .02, .03, .08 };

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "src/main/assets");
		HttpServer server = start(port, folder);
		ServerSocket tls = startTls(args.length > 2 ? Integer.parseInt(args[2]) : 8443, server.getAddress().getPort());
		System.out.println("CalcService listening on 127.0.0.1:" + server.getAddress().getPort() + ", TLS proxy on 127.0.0.1:" + tls.getLocalPort()
			+ ", data from " + folder.getAbsolutePath());
	}

	public static HttpServer start(int port, File dataFolder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, dataFolder));
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "CalcService");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	private static KeyStore keyStore;

	/** The service's key and certificate for its host, made by keytool the first time it is asked for */
	public static synchronized KeyStore keyStore() throws IOException {
		if (keyStore == null)
			try {
				File file = File.createTempFile("calcservice", ".p12");
				file.delete();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
					"-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "calcservice", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "30").inheritIO().start();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, PASSWORD.toCharArray());
				}
				file.delete();
				keyStore = store;
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				throw new IOException(e);
			}
		return keyStore;
	}

	/** Starts the TLS proxy on the port given (0: a free one), handing each tunnel's requests on to the server on serverPort */
	public static ServerSocket startTls(int port, int serverPort) throws IOException {
		SSLContext context;
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore(), PASSWORD.toCharArray());
			context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client, context, serverPort));
			}
		});
		return proxy;
	}

	interface Task {
		void run() throws IOException;
	}

	static void daemon(Task task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			}
			catch (IOException e) {
				// the proxy or the connection was closed
			}
		}, "CalcService TLS");
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers the CONNECT request, takes the TLS over the connection and copies the requests and answers both ways */
	static void tunnel(Socket client, SSLContext context, int serverPort) throws IOException {
		try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
			InputStream head = client.getInputStream();
			for (int last = 0, c; (c = head.read()) != -1 && !(c == '\n' && last == '\n');)
				if (c != '\r')
					last = c;
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, client.getPort(), false);
			tls.setUseClientMode(false);
			daemon(() -> {
				try (server) {
					tls.getInputStream().transferTo(server.getOutputStream());
				}
			});
			server.getInputStream().transferTo(tls.getOutputStream());
			tls.close();
		}
	}

	static void handle(HttpExchange exchange, File folder) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath(), body = null;
			if (path.startsWith(SERVICE)) {
				String method = path.substring(SERVICE.length());
				if (CALCS.containsKey(method))
					body = CALCS.get(method).apply(new Q(query(uri.getRawQuery())));
				else if (method.equals("GetUpdateDates"))
					body = updateDates(folder);
				else if (DATA.containsKey(method))
					body = read(folder, DATA.get(method) + ".xml");
				else if (LINKS.containsKey(method) && read(folder, LINKS.get(method) + ".xml") != null)
					body = "<string>" + esc((uri.getRawAuthority() != null ? "http://" : "https://") + host(exchange) + FILES + LINKS.get(method) + ".xml") + "</string>";
			}
			else if (path.startsWith(FILES) && List.of(KEYS).contains(path.substring(FILES.length()).replaceAll("\\.xml$", "")))
				body = read(folder, path.substring(FILES.length()));
			if (body == null)
				send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + uri);
			else
				send(exchange, 200, "text/xml; charset=utf-8", body);
		}
		catch (Exception e) {
			send(exchange, 500, "text/plain; charset=utf-8", e.toString());
		}
		finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
	}

	static String host(HttpExchange exchange) {
		URI uri = exchange.getRequestURI();
		if (uri.getRawAuthority() != null)
			return uri.getRawAuthority();
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		return params;
	}

	static String read(File folder, String name) throws IOException {
		File file = new File(folder, name);
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	static String updateDates(File folder) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		StringBuilder xml = new StringBuilder("<UpdateDates>");
		for (String key : KEYS) {
			File file = new File(folder, key + ".xml");
			if (file.isFile())
				xml.append('<').append(key).append('>').append(format.format(new Date(file.lastModified()))).append("</").append(key).append('>');
		}
		return xml.append("</UpdateDates>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The request's parameters: numbers (0 when empty or missing), yes/no flags and strings */
	record Q(Map<String, String> params) {
		static final Pattern NUMBER = Pattern.compile("-?[\\d,]*\\.?\\d+");

		String s(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		double n(String name) {
			Matcher m = NUMBER.matcher(s(name));
			return m.find() ? Double.parseDouble(m.group().replace(",", "")) : 0;
		}

		boolean y(String name) {
			return s(name).toUpperCase().matches("Y|YES|TRUE|1");
		}
	}

	/** <root><name>value</name>...</root> from name, value pairs, written compact */
	static String xml(String root, String... pairs) {
		StringBuilder xml = new StringBuilder("<" + root + ">");
		for (int i = 0; i < pairs.length; i += 2)
			xml.append('<').append(pairs[i]).append('>').append(pairs[i + 1]).append("</").append(pairs[i]).append('>');
		return xml.append("</").append(root).append('>').toString();
	}

	static String money(double x) {
		return String.format(Locale.UK, "%.2f", Math.abs(x) < 0.005 ? 0 : x);
	}

	/** Tax on income over bands: rates[i] applies between tops[i - 1] (or 0) and tops[i] (or no limit) */
	static double bands(double income, double[] tops, double[] rates) {
		double tax = 0, low = 0;
		for (int i = 0; i < rates.length && income > low; i++) {
			double high = i < tops.length ? tops[i] : Double.MAX_VALUE;
			tax += (Math.min(income, high) - low) * rates[i];
			low = high;
		}
		return tax;
	}

	static double max0(double x) {
		return Math.max(0, x);
	}

	static double personalAllowance(double income) {
		return max0(12570 - max0(income - 100000) / 2);
	}

	static double incomeTax(double taxable, boolean scottish) {
		return scottish ? bands(taxable, SCOT, SCOT_RATES) : bands(taxable, UK, UK_RATES);
	}

	static double seTax(double profit, boolean scottish) {
		return incomeTax(max0(profit - personalAllowance(profit)), scottish);
	}

	static double seNI(double profit) {
		return bands(profit, NI, new double[] { 0, .06, .02 });
	}

	static double ukCorpTax(double profit, double associates) {
		double companies = 1 + max0(Math.floor(associates)), lower = 50000 / companies, upper = 250000 / companies;
		if (profit <= 0)
			return 0;
		if (profit <= lower)
			return profit * .19;
		return profit >= upper ? profit * .25 : profit * .25 - 3.0 / 200 * (upper - profit);
	}

	static double periods(String period) {
		return period.equalsIgnoreCase("W") ? 52 : period.equalsIgnoreCase("M") ? 12 : 1;
	}

	static String corpTax(Q q) {
		return "<int>" + Math.round(ukCorpTax(q.n("Profit"), q.n("AssocCompanies"))) + "</int>";
	}

	static String ireCorpTax(Q q) {
		return "<int>" + Math.round(max0(q.n("viTrading")) * .125 + max0(q.n("viNonTrading")) * .25 + max0(q.n("viCapitalGain")) * .33) + "</int>";
	}

	static String coCarTax(Q q) {
		double co2 = Math.floor(q.n("Co2Em"));
		double percent = co2 <= 0 ? 3 : co2 <= 50 ? 15 : co2 <= 54 ? 16 : Math.min(37, 17 + Math.floor((co2 - 55) / 5));
		if (q.s("FuelType").equalsIgnoreCase("D"))
			percent = Math.min(37, percent + 4);
		double car = max0((q.n("ListPrice") - Math.min(5000, max0(q.n("EmployeeContToPurchase")))) * percent / 100 - q.n("EmployeeContToPrivateUse"));
		double fuel = q.y("FuelPaidByEmployer") && co2 > 0 ? 28200 * percent / 100 : 0;
		return xml("CoCarTax", "CarBenefit", money(car), "Class1A", money((car + fuel) * .15),
			"FuelBenefit", money(fuel), "TaxPayable", money((car + fuel) * q.n("RateOfTax") / 100));
	}

	static String seCalc(Q q) {
		double profit = q.n("Profit");
		return xml("SECalc", "Tax", money(seTax(profit, q.y("Scottish"))), "NI", money(seNI(profit)));
	}

	static String incOrNot(Q q) {
		double profit = q.n("Profit"), partners = Math.max(1, Math.floor(q.n("Partners"))), share = profit / partners;
		double soleTrader = partners * (seTax(share, q.y("Scottish")) + seNI(share));
		double corpTax = ukCorpTax(profit, 0), dividend = max0(profit - corpTax) / partners;
		double company = corpTax + partners * bands(max0(dividend - personalAllowance(dividend)), DIV, DIV_RATES);
		return xml("IncOrNot", "SoleTrader", money(soleTrader), "Company", money(company), "Saving", money(soleTrader - company));
	}

	/** A year's pay: { salary, income tax, NI, student loan, net pay, employer's NI } */
	static double[] pay(double gross, double allowance, boolean scottish, double loanThreshold) {
		double tax = incomeTax(max0(gross - allowance), scottish), ni = bands(gross, NI, new double[] { 0, .08, .02 });
		double loan = loanThreshold < 0 ? 0 : bands(gross, new double[] { loanThreshold }, new double[] { 0, .09 });
		return new double[] { gross, tax, ni, loan, gross - tax - ni - loan, bands(gross, new double[] { 5000 }, new double[] { 0, .15 }) };
	}

	static String payCalc(Q q) {
		String code = q.s("TaxCode").toUpperCase().replace(" ", ""), loan = q.s("StudentLoan").toUpperCase();
		Matcher number = Pattern.compile("\\d+").matcher(code);
		double allowance = number.find() ? Double.parseDouble(number.group()) * 10 : 0;
		if (code.replaceFirst("^[SC]", "").startsWith("K"))
			allowance = -allowance;
		boolean scottish = q.y("Scottish") || code.startsWith("S");
		// "1" / "2" / "12" ("Y"/"N" per plan before a toggle is touched)
		boolean plan1 = loan.contains("1") || loan.startsWith("Y"), plan2 = loan.contains("2") || loan.matches(".Y.*");
		double threshold = plan1 ? 26065 : plan2 ? 28470 : -1, amount = q.n("Pay") * periods(q.s("Period"));
		double[] year = pay(amount, allowance, scottish, threshold);
		if (q.s("NetGross").equalsIgnoreCase("G")) {
			double low = 0, high = amount * 3 + 100000;
			for (int i = 0; i < 200; i++) {
				double mid = (low + high) / 2;
				if (pay(mid, allowance, scottish, threshold)[4] < amount)
					low = mid;
				else
					high = mid;
			}
			year = pay(Math.round(high * 100) / 100.0, allowance, scottish, threshold);
		}
		String[] names = { "Salary", "IncTax", "NI", "SL", "NetPay", "EmployersNI" }, pairs = new String[36];
		double[] divisors = { 52, 12, 1 };
		for (int p = 0; p < 3; p++)
			for (int i = 0; i < 6; i++) {
				pairs[(p * 6 + i) * 2] = "WMY".charAt(p) + names[i];
				pairs[(p * 6 + i) * 2 + 1] = money(year[i] / divisors[p]);
			}
		return xml("PayCalc", pairs);
	}

	static String iht(Q q) {
		double net = q.n("Property") + q.n("LifeAss") + q.n("Cash") + q.n("Inv") + q.n("OtherAss") + q.n("Residence") - q.n("Mort") - q.n("OtherLib");
		double charity = max0(q.n("Charity"));
		double rate = charity > 0 && charity >= (net - 325000) * .1 ? .36 : .40;
		return xml("IHTCalc", "NetEstate", money(net), "IHTLiability", money(max0(net - charity - 325000) * rate));
	}

	static String ireIht(Q q) {
		double net = q.n("Property") + q.n("Cash") + q.n("Inv") + q.n("OtherAss") - q.n("Mort") - q.n("OtherLib");
		String relationship = q.s("RelationshipToDisponer").toUpperCase();
		double threshold = max0((relationship.equals("A") ? 400000 : relationship.equals("B") ? 40000 : 20000) - q.n("PriorGifts"));
		double liability = relationship.equals("S") ? 0 : max0(net - q.n("SumByAcquirer") - threshold) * .33;
		return xml("IreIHTCalc", "IreNetEstate", money(net), "IreIHTLiability", money(liability));
	}

	static String mortCalc(Q q) {
		double loan = max0(q.n("LoanAmount")), rate = max0(q.n("Rate")) / 1200, overpay = max0(q.n("Overpay"));
		int months = (int) Math.round(max0(q.n("Years")) * 12), left = 0;
		double repayment = months == 0 ? 0 : rate == 0 ? loan / months : loan * rate / (1 - Math.pow(1 + rate, -months));
		double totalInterest = max0(repayment * months - loan), overpayInterest = 0, balance = loan;
		for (; balance > 0.005 && left < months; left++) {
			double interest = balance * rate;
			overpayInterest += interest;
			balance -= Math.min(balance + interest, repayment + overpay) - interest;
		}
		return xml("MortCalc", "Repayment", money(repayment), "InterestOnly", money(loan * rate), "TotalInterest", money(totalInterest),
			"OverpayRepayment", money(months == 0 ? 0 : repayment + overpay), "OverpaySavedMonths", String.valueOf(months - left),
			"OverpaySavedAmount", money(max0(totalInterest - overpayInterest)));
	}

	static String cgtCalc(Q q) {
		double net = max0(q.n("Gain") - q.n("Losses") - 3000), basicLeft = max0(50270 - q.n("OtherInc") - q.n("EarnedInc"));
		double tax = q.y("EntRelief") ? net * .14 : bands(net, new double[] { basicLeft }, new double[] { .18, .24 });
		return xml("CGTCalc", "NetGain", money(net), "CGTPayable", money(tax));
	}

	static String ireCgtCalc(Q q) {
		double net = max0(q.n("Gain") - q.n("Losses") - 1270);
		double tax = q.y("Residential") ? 0 : net * (q.y("EntRelief") ? .10 : .33);
		return xml("IreCGTCalc", "IreNetGain", money(net), "IreCGTPayable", money(tax));
	}

	static String irePayCalc(Q q) {
		double year = q.n("Pay") * periods(q.s("Period"));
		String status = q.s("Status").toUpperCase();
		double band = status.equals("L") ? 48000 : status.equals("M1") ? 53000 : status.equals("M2") ? 88000 : 44000;
		double credits = 2000 + (status.startsWith("M") ? 4000 : status.equals("L") ? 3900 : status.equals("W") ? 2540 : 2000);
		double grossTax = bands(year, new double[] { band }, new double[] { .20, .40 }), incomeTax = max0(grossTax - credits);
		double usc = year <= 13000 ? 0 : bands(year, USC, USC_RATES), prsi = year <= 18304 ? 0 : year * .04125;
		double net = year - incomeTax - usc - prsi;
		return xml("IrePayCalc", "YSalary", money(year), "YUSC", money(usc), "YPRSI", money(prsi), "YGrossTax", money(grossTax),
			"YTaxCred", money(credits), "YIncTax", money(incomeTax), "YNetPay", money(net), "MNetPay", money(net / 12),
			"WNetPay", money(net / 52), "YEmployersPRSI", money(year * .1115));
	}
}
