/*
 * Builds GET requests for a remote calculation and content service and hands each one, with a
 * caller-supplied HTTPRequestListener, to a new HTTPRequest to run. Most public wrappers fill an
 * ordered list of name-value pairs starting with cid and RequestType, then pass an endpoint name
 * to getRequest. getRequest joins that name to the fixed scheme, host and service path and encodes
 * the list as the query string. Anything thrown before execute runs is caught in the wrapper and
 * only printed, so the listener is not called for that attempt. The tax-dates and tax-rates
 * wrappers chain two requests: the first reply holds a location, which getFileAtURL then fetches
 * for the caller's listener.
 */
package com.ixvano.taxappslib.utilities;

import com.ixvano.taxappslib.xmlparser.XMLDictionary;

import httptools.HTTPRequest;
import httptools.HTTPRequest.HTTPRequestListener;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class that resembles all the requests to the API server
 */
public class TaxAppsRequests {
	
	// API Scheme, Domain & Path
	private static String API_SCHEME = "https";
	/**
	 * Host part of every URI built by getRequest. These fields are static and not final, so a
	 * change applies to every later request from any wrapper.
	 */
	private static String API_DOMAIN = "www.calcservice.example";
	/**
	 * Prefix onto which getRequest appends the endpoint name directly, e.g. API_PATH +
	 * "/GetCorpTax" gives "/calcs/Service1.svc/GetCorpTax".
	 */
	private static String API_PATH = "/calcs/Service1.svc";
	
	/**
	 * Performs a HTTP Request. 
	 * @param method : API method as it appears on the path
	 * @param parameters : The name-value parameters for the request
	 * @param listener: The listener which will be notified when the request is completed
	 */
	private static void getRequest(String method, List<NameValuePair> parameters, HTTPRequestListener listener) throws URISyntaxException {
		
		// Creation of URI Object
		URI uri = URIUtils.createURI(API_SCHEME, API_DOMAIN, -1, API_PATH + method, URLEncodedUtils.format(parameters, "UTF-8"), null);
		
		// Creation of HTTPRequest with URI
		HttpGet get = new HttpGet(uri);
		// createURI was given port -1, so no port appears in the URI and the scheme's default is
		// used. The query holds the pairs in list order, form-encoded as UTF-8, e.g.
		// cid=7&RequestType=A&Profit=1%2C000 for a profit of "1,000". No fragment is added.
		HTTPRequest requestHandle = new HTTPRequest(listener);
		// A new HTTPRequest is made on every call, each holding only the listener passed in for
		// this one request.
		requestHandle.execute(get);
	}
	
	/***
	 * Gets the Update Date for each resource;
	 * @param cid: user id
	 * @param httpRequestListener : the listener
	 */
	public static void getUpdateDates(int cid, HTTPRequestListener httpRequestListener) {
		
		// The try covers getRequest, so a URISyntaxException from building the URI is caught below
		// instead of reaching the caller; every wrapper that uses getRequest repeats this pattern.
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			// String.valueOf turns a cid such as 42 into "42". Every wrapper built on getRequest
			// sends cid as its first pair.
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			
			// The endpoint name keeps its leading slash because getRequest concatenates it onto
			// API_PATH with no separator.
			getRequest("/GetUpdateDates", formparams, httpRequestListener);
			
		} catch (Exception e) {
			// The exception is only printed: nothing is returned and the listener is not called
			// from here, so the caller gets no signal that the request was never sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * Profit and AssocCompanies are sent exactly as the caller passes them, unchecked and
	 * unconverted, so any number format the server expects must be produced by the caller.
	 */
	public static void getCorporationTaxCalculatorResults(int cid, String profit, String associatedCompanies, HTTPRequestListener listener) {
				
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Profit", profit));
			formparams.add(new BasicNameValuePair("AssocCompanies", associatedCompanies));
			
			getRequest("/GetCorpTax", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Sends nine pairs in all. The parameter spelled empoyeeContToPrivateUse goes out under the
	 * key EmployeeContToPrivateUse, and each other argument is sent under its own name,
	 * capitalised.
	 */
	public static void getCompanyCarCalculatorResults(int cid, String listPrice, String employeeContToPurchase, String empoyeeContToPrivateUse, String fuelType, String co2Em, String fuelPaidByEmployer, String rateOfTax, HTTPRequestListener listener) {
				
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("ListPrice", listPrice));
			formparams.add(new BasicNameValuePair("EmployeeContToPurchase", employeeContToPurchase));
			formparams.add(new BasicNameValuePair("EmployeeContToPrivateUse", empoyeeContToPrivateUse));
			formparams.add(new BasicNameValuePair("FuelType", fuelType));
			formparams.add(new BasicNameValuePair("Co2Em", co2Em));
			formparams.add(new BasicNameValuePair("FuelPaidByEmployer", fuelPaidByEmployer));
			formparams.add(new BasicNameValuePair("RateOfTax", rateOfTax));
			
			getRequest("/GetCoCarTax", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The partners and scottish values are plain strings passed through unchanged, so the caller
	 * decides how a count or a yes/no flag is written.
	 */
	public static void getIncorporateCalculatorResults(int cid, String profit, String partners, String scottish, HTTPRequestListener listener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Profit", profit));
			formparams.add(new BasicNameValuePair("Partners", partners));
			formparams.add(new BasicNameValuePair("Scottish", scottish));

			getRequest("/GetIncOrNot", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isScottish is sent under the key Scottish, the same key used by the incorporation,
	 * self-employed and capital gains wrappers.
	 */
	public static void getPaySlipCalculatorResults(int cid, String pay, String period, String taxCode, String studentLoan, String netGross, String isScottish, HTTPRequestListener listener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Pay", pay));
			formparams.add(new BasicNameValuePair("Period", period));
			formparams.add(new BasicNameValuePair("TaxCode", taxCode));
			formparams.add(new BasicNameValuePair("StudentLoan", studentLoan));
			formparams.add(new BasicNameValuePair("NetGross", netGross));
			formparams.add(new BasicNameValuePair("Scottish", isScottish));

			getRequest("/GetPayCalc", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Nine amounts follow cid and RequestType. The keys Property, Cash, Inv, OtherAss, Mort and
	 * OtherLib are also reused by getCapitalAquisitions for its matching values.
	 */
	public static void getInheritanceCalculatorResults(int cid, String property, String lifeAss, String cash, String inv, String otherAss, String mort, String otherLib, String charity, String residence, HTTPRequestListener listener) {

		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Property", property));
			formparams.add(new BasicNameValuePair("LifeAss", lifeAss));
			formparams.add(new BasicNameValuePair("Cash", cash));
			formparams.add(new BasicNameValuePair("Inv", inv));
			formparams.add(new BasicNameValuePair("OtherAss", otherAss));
			formparams.add(new BasicNameValuePair("Mort", mort));
			formparams.add(new BasicNameValuePair("OtherLib", otherLib));
			formparams.add(new BasicNameValuePair("Charity", charity));
			formparams.add(new BasicNameValuePair("Residence", residence));

			getRequest("/GetIHT", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Sends only four pairs, cid, RequestType, Profit and Scottish, to /GetSECalc.
	 */
	public static void getSelfEmployedTaxCalculatorResults(int cid, String profit, String isScottish, HTTPRequestListener listener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Profit", profit));
			formparams.add(new BasicNameValuePair("Scottish", isScottish));

			getRequest("/GetSECalc", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * The loan inputs are passed through as text; for example, years "25" goes out as Years=25.
	 */
	public static void getMortgagePayableCalculatorResults(int cid, String loanAmount, String rate, String years, String overpay, HTTPRequestListener listener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("LoanAmount", loanAmount));
			formparams.add(new BasicNameValuePair("Rate", rate));
			formparams.add(new BasicNameValuePair("Years", years));
			formparams.add(new BasicNameValuePair("Overpay", overpay));

			getRequest("/GetMortCalc", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * resiProperty is sent under the key Residential and otherIncome under OtherInc, so these Java
	 * names differ from the query keys.
	 */
	public static void getCapitalGainsTaxCalculatorResults(int cid, String gain, String losses, String entRelief, String resiProperty, String otherIncome, String scottish, String earnedInc,  HTTPRequestListener listener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Gain", gain));
			formparams.add(new BasicNameValuePair("Losses", losses));
			formparams.add(new BasicNameValuePair("EntRelief", entRelief));
			formparams.add(new BasicNameValuePair("Residential", resiProperty));
			formparams.add(new BasicNameValuePair("OtherInc", otherIncome));
			formparams.add(new BasicNameValuePair("Scottish", scottish));
			formparams.add(new BasicNameValuePair("EarnedInc", earnedInc));

			// The query holds nine pairs, ending with Scottish and then EarnedInc.
			getRequest("/GetCGTCalc", formparams, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * getAboutUs, getDisclaimer, getContact, getDefaultRates, getTaxTips, getTestimonials, getNews
	 * and getServices each send only cid and RequestType and differ only in the endpoint name. In
	 * each of them, the caller's listener is handed straight to that single request.
	 */
	public static void getAboutUs(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			
			getRequest("/GetAboutUs", formparams, httpRequestListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getDisclaimer(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			
			getRequest("/GetDisc", formparams, httpRequestListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void getContact(int cid, HTTPRequestListener httpRequestListener) {

        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
            formparams.add(new BasicNameValuePair("RequestType", "A"));

            getRequest("/GetContact", formparams, httpRequestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Unlike the single-request content wrappers, this one does not give the caller's listener to
	 * the first request. An anonymous listener receives the first reply and starts a second
	 * request.
	 */
	public static void getTaxDates(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			
			// httpRequestListener is captured by the anonymous class, so it must stay effectively
			// final. The anonymous listener overrides only onRequestSucceeded.
			getRequest("/GetTaxDates", formparams, new HTTPRequestListener() {
				
				@Override
				public void onRequestSucceeded(String response) {
					// response.getBytes() uses the platform default charset, so the reply text is
					// re-encoded with that charset before XMLDictionary parses it.
					XMLDictionary xmlDictionary = new XMLDictionary(new ByteArrayInputStream(response.getBytes()));
					// The value at path "string" is treated as the location of the actual data,
					// and the cast requires the dictionary to hold a String there.
					String forwardedPath = (String) xmlDictionary.getObjectAtPath("string");
					// The caller's listener receives the outcome of this second fetch, so it gets
					// the forwarded file rather than the first XML reply. HttpGet throws
					// IllegalArgumentException here if the path is not a valid URI.
					TaxAppsRequests.getFileAtURL(forwardedPath, httpRequestListener);
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getTaxRates(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			
			// Follows the same two-step flow as getTaxDates, but starts from the /GetTaxRates
			// endpoint.
			getRequest("/GetTaxRates", formparams, new HTTPRequestListener() {
				
				@Override
				public void onRequestSucceeded(String response) {
					XMLDictionary xmlDictionary = new XMLDictionary(new ByteArrayInputStream(response.getBytes()));
					String forwardedPath = (String) xmlDictionary.getObjectAtPath("string");
					TaxAppsRequests.getFileAtURL(forwardedPath, httpRequestListener);					
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike getTaxRates, this returns the endpoint's reply directly to the listener, with no
	 * forwarded fetch.
	 */
	public static void getDefaultRates(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));

			getRequest("/GetDefaultRates", formparams, httpRequestListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void getTaxTips(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));

			getRequest("/GetTaxTips", formparams, httpRequestListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getTestimonials(int cid, HTTPRequestListener httpRequestListener) {
		
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));

			getRequest("/GetTestimonials", formparams, httpRequestListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    public static void getNews(int cid, HTTPRequestListener httpRequestListener) {

        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
            formparams.add(new BasicNameValuePair("RequestType", "A"));

            getRequest("/GetNews", formparams, httpRequestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }	
	
    public static void getServices(int cid, HTTPRequestListener httpRequestListener) {

        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
            formparams.add(new BasicNameValuePair("RequestType", "A"));

            getRequest("/GetServices", formparams, httpRequestListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches an absolute URL exactly as given. It bypasses getRequest, adds no cid or query, and
     * has no try, so an invalid URL makes the HttpGet constructor throw IllegalArgumentException
     * to the caller.
     */
    public static void getFileAtURL(String url, HTTPRequestListener listener) {
		
		HttpGet get = new HttpGet(url);
		HTTPRequest requestHandle = new HTTPRequest(listener);
		requestHandle.execute(get);
		
	}
    
    /**
     * profileName is appended to the host prefix without URL encoding. A name containing spaces or
     * other characters not allowed in a URI makes HttpGet throw IllegalArgumentException, which
     * this method does not catch.
     */
    public static void getFacebookProfile(String profileName, HTTPRequestListener listener) {
    	
    	HttpGet get = new HttpGet("https://graph.facebook.com/" + profileName);
    	HTTPRequest requestHandle = new HTTPRequest(listener);
    	requestHandle.execute(get);
    }
    
    /**
     * Sends to /IreGetIHT. cashAndSavings goes out as Cash, investment as Inv, otherAssets as
     * OtherAss, mortgages as Mort and otherLiabilities as OtherLib, matching the keys used by
     * getInheritanceCalculatorResults.
     */
    public static void getCapitalAquisitions(int cid, String property, String cashAndSavings, String investment, String otherAssets, String mortgages, String otherLiabilities, String sumPaid, String relationship, String gifts, HTTPRequestListener listener) {
    	
    	try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Property", property));
			formparams.add(new BasicNameValuePair("Cash", cashAndSavings));
			formparams.add(new BasicNameValuePair("Inv", investment));
			formparams.add(new BasicNameValuePair("OtherAss", otherAssets));
			formparams.add(new BasicNameValuePair("Mort", mortgages));
			formparams.add(new BasicNameValuePair("OtherLib", otherLiabilities));
			// The last three keys, SumByAcquirer, RelationshipToDisponer and PriorGifts, carry
			// sumPaid, relationship and gifts in that order.
			formparams.add(new BasicNameValuePair("SumByAcquirer", sumPaid));
			formparams.add(new BasicNameValuePair("RelationshipToDisponer", relationship));
			formparams.add(new BasicNameValuePair("PriorGifts", gifts));
			
			getRequest("/IreGetIHT", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * These keys keep the lower-case vi prefix of the Java parameter names, unlike the capitalised
     * keys used elsewhere.
     */
    public static void getIreCorporationTaxCalc(int cid, String viTrading, String viNonTrading, String viCapitalGain, HTTPRequestListener listener) {
    	
    	try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("viTrading", viTrading));
			formparams.add(new BasicNameValuePair("viNonTrading", viNonTrading));
			formparams.add(new BasicNameValuePair("viCapitalGain", viCapitalGain));

			getRequest("/IreGetCorpTax", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
    }
    
    /**
     * Uses the same first four input keys as getCapitalGainsTaxCalculatorResults, but sends them
     * to /IreGetCGTCalc16 with no OtherInc, Scottish or EarnedInc pairs.
     */
    public static void getIreCGTCalc(int cid, String gain, String losses, String entRelief, String residential, HTTPRequestListener listener) {
    	
    	try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("RequestType", "A"));
			formparams.add(new BasicNameValuePair("Gain", gain));
			formparams.add(new BasicNameValuePair("Losses", losses));
			formparams.add(new BasicNameValuePair("EntRelief", entRelief));
			formparams.add(new BasicNameValuePair("Residential", residential));
			
			getRequest("/IreGetCGTCalc16", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * This is the only wrapper with no RequestType pair: its query holds cid, Pay, Period and
     * Status, in that order.
     */
    public static void getIrePayCalc(int cid, String pay, String period, String status, HTTPRequestListener listener) {
    	
    	try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			formparams.add(new BasicNameValuePair("cid", String.valueOf(cid)));
			formparams.add(new BasicNameValuePair("Pay", pay));
			formparams.add(new BasicNameValuePair("Period", period));
			formparams.add(new BasicNameValuePair("Status", status));

			getRequest("/IreGetPayCalc", formparams, listener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
}
