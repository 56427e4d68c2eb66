/*
 * Turns server responses into the app's bean objects. JSON arrays become ArrayLists of beans,
 * single JSON objects become one Product or Analyst, and strings of records split by semicolons
 * and commas become Market and MarketData lists. Each JSON parser reads fields through four
 * private readers, which give "", 0, 0f or false when a key is absent, so a missing key never
 * fails on its own. The JSON list parsers absorb errors and return the items built before a
 * failure, the two single-object parsers pass JSONException to the caller, and the string parsers
 * skip records with the wrong field count. No state is kept between calls.
 */
package com.lannovan.cmzc.parser;

import android.text.TextUtils;

import com.lannovan.cmzc.bean.Analyst;
import com.lannovan.cmzc.bean.BankCard;
import com.lannovan.cmzc.bean.Coupon;
import com.lannovan.cmzc.bean.DealOrder;
import com.lannovan.cmzc.bean.Entrust;
import com.lannovan.cmzc.bean.Investor;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.bean.MarketData;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.bean.Post;
import com.lannovan.cmzc.bean.Prize;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.bean.ProductHold;
import com.lannovan.cmzc.bean.ProductType;
import com.lannovan.cmzc.bean.Reply;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.bean.ZCB;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so callers share nothing and need no call order.
 */
public class BeanParser {

	/**
	 * Builds one Post per element, taking the image address from the "pictureurl" key. A null
	 * array yields an empty list, because the exception thrown by array.length() is dropped by the
	 * finally block.
	 */
	public static ArrayList<Post> parsePosts(JSONArray array) {
		ArrayList<Post> list = new ArrayList<Post>();
		// The inner catch logs a JSONException, and the return inside the outer finally discards
		// any other exception as well. The caller therefore always gets a list holding the items
		// parsed before the first failure: in a parser that reads ints, a non-numeric value in
		// element 2 of 5 leaves elements 0 and 1.
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject gives null for an element that is not an object. The readers
					// then throw on it, and through the finally block parsing stops at that
					// element.
					JSONObject object = array.optJSONObject(i);
					Post item = new Post();
					item.setId(readString(object, "id"));
					item.setUrl(readString(object, "pictureurl"));
					item.setLink(readString(object, "link"));
					item.setTitle(readString(object, "title"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	/**
	 * Builds the summary Products used in lists. Unlike parseProduct, it reads "leadinvestor" as a
	 * plain string and also fills jyCode and the live video id and url, but it does not read
	 * detailedDescription.
	 */
	public static ArrayList<Product> parseProducts(JSONArray array) {
		ArrayList<Product> list = new ArrayList<Product>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Product item = new Product();
					item.setId(readInt(object, "id"));
					item.setTitle(readString(object, "title"));
					item.setDescription(readString(object, "description"));
					item.setPicture(readString(object, "picture"));
					item.setTypename(readString(object, "typename"));
					item.setTradecode(readString(object, "tradecode"));
					item.setTargetamount(readString(object, "targetamount"));
					item.setCurrentamount(readString(object,
							"currentamount"));
					item.setIncome(readString(object, "income"));
					item.setIncometype(readString(object, "incometype"));
					item.setFixedincomedistribution(readString(object,
							"fixedincomedistribution"));
					item.setFloatincomedistribution(readString(object,
							"floatincomedistribution"));
					item.setPosition(readString(object, "position"));
					item.setGrowthvalue(readInt(object, "growthvalue"));
					item.setDeadline(readString(object, "deadline"));
					item.setProgress(readString(object, "progress"));
					item.setSoldcount(readInt(object, "soldcount"));
					item.setPrice(readFloat(object, "price"));
					item.setStartquantity(readInt(object, "startquantity"));
					item.setOpeningdeadline(readString(object,
							"openingdeadline"));
					item.setIssuer(readString(object, "issuer"));
					item.setLeadinvestorname(readString(object, "leadinvestor"));
					item.setSponsorname(readString(object, "sponsor"));
					item.setBank(readString(object, "bank"));
					item.setStarttime(readString(object, "starttime"));
					item.setEndtime(readString(object, "endtime"));
					item.setStatus(readString(object, "status"));
					item.setCansubscribe(readBoolean(object, "cansubscribe"));
					item.setJyCode(readString(object, "jyCode"));
					// The "liveVideoID" key fills liveID; when it is missing, liveID is 0.
					item.setLiveID(readInt(object, "liveVideoID"));
					item.setLiveUrl(readString(object, "liveVideoUrl"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	/**
	 * Has no try/finally, so a JSONException from any reader, or from a "leadinvestor" that is not
	 * an object, reaches the caller and no partial Product comes back. It leaves jyCode and the
	 * live video fields unset.
	 */
	public static Product parseProduct(JSONObject object) throws JSONException {
		Product item = new Product();

		item.setId(readInt(object, "id"));
		item.setTitle(readString(object, "title"));
		item.setDescription(readString(object, "description"));
		item.setDetaileddescription(readString(object, "detailedDescription"));
		item.setPicture(readString(object, "picture"));
		item.setTypename(readString(object, "typename"));
		item.setTradecode(readString(object, "tradecode"));
		item.setTargetamount(readString(object, "targetamount"));
		item.setCurrentamount(readString(object, "currentamount"));
		item.setIncome(readString(object, "income"));
		item.setIncometype(readString(object, "incometype"));
		item.setFixedincomedistribution(readString(object,
				"fixedincomedistribution"));
		item.setFloatincomedistribution(readString(object,
				"floatincomedistribution"));
		item.setPosition(readString(object, "position"));
		item.setGrowthvalue(readInt(object, "growthvalue"));
		item.setDeadline(readString(object, "deadline"));
		item.setProgress(readString(object, "progress"));
		item.setSoldcount(readInt(object, "soldcount"));
		item.setPrice(readFloat(object, "price"));
		item.setStartquantity(readInt(object, "startquantity"));
		item.setOpeningdeadline(readString(object, "openingdeadline"));
		item.setIssuer(readString(object, "issuer"));
		// In the detail response the lead investor is a nested object
		String leadInvestor = "";
		// has() is also true for a key holding JSON null. For that value, or any other non-object,
		// getJSONObject throws.
		if (object.has("leadinvestor")) {
			JSONObject obj = object.getJSONObject("leadinvestor");
			leadInvestor = readString(obj, "name");
		}
		// Without a "leadinvestor" key the name stays "", the same default readString gives a
		// missing key.
		item.setLeadinvestorname(leadInvestor);
		item.setSponsorname(readString(object, "sponsor"));
		item.setBank(readString(object, "bank"));
		item.setStarttime(readString(object, "starttime"));
		item.setEndtime(readString(object, "endtime"));
		item.setStatus(readString(object, "status"));
		item.setCansubscribe(readBoolean(object, "cansubscribe"));

		return item;
	}

	/**
	 * Investors keep amount as text while quantity is an int. Each missing key falls back to the
	 * reader defaults.
	 */
	public static ArrayList<Investor> parseInvestors(JSONArray array) {
		ArrayList<Investor> list = new ArrayList<Investor>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Investor item = new Investor();
					item.setId(readInt(object, "id"));
					item.setUsername(readString(object, "username"));
					item.setUseravatar(readString(object, "useravatar"));
					item.setAmount(readString(object, "amount"));
					item.setQuantity(readInt(object, "quantity"));
					item.setCreated(readString(object, "created"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * One News per element. Every field is text except the int id.
	 */
	public static ArrayList<News> parseNews(JSONArray array) {
		ArrayList<News> list = new ArrayList<News>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					News item = new News();
					item.setId(readInt(object, "id"));
					item.setTitle(readString(object, "title"));
					item.setDescription(readString(object, "description"));
					item.setPicture(readString(object, "picture"));
					item.setLink(readString(object, "link"));
					item.setCreated(readString(object, "created"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * Topics carry their replies inline. The author id comes from the "analystid" key and is
	 * stored through setUserid.
	 */
	public static ArrayList<Topic> parseTopics(JSONArray array) {
		ArrayList<Topic> list = new ArrayList<Topic>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Topic item = new Topic();
					item.setTopicid(readInt(object, "topicid"));
					item.setUserid(readInt(object, "analystid"));
					item.setUsername(readString(object, "username"));
					item.setUseravatar(readString(object, "useravatar"));
					item.setUserphoto(readString(object, "userphoto"));
					item.setUsermemo(readString(object, "usermemo"));
					item.setTitle(readString(object, "title"));
					item.setContent(readString(object, "content"));
					item.setCreated(readString(object, "created"));
					// A topic without a "replies" key gets no setReplies call, so its replies keep
					// the Topic default. A "replies" value that is not an array throws, which ends
					// the whole loop at this topic.
					if (object.has("replies")) {
						JSONArray arr = object.getJSONArray("replies");
						ArrayList<Reply> replies = new ArrayList<Reply>();
						for (int j = 0; j < arr.length(); j++) {
							// Replies use the same readers, so a missing reply key becomes "" or
							// 0, and a non-object reply ends parsing like a non-object topic does.
							JSONObject obj = arr.optJSONObject(j);
							Reply reply = new Reply();
							reply.setReplyid(readInt(obj, "replyid"));
							reply.setUsername(readString(obj, "username"));
							reply.setUseravatar(readString(obj, "useravatar"));
							reply.setContent(readString(obj, "content"));
							reply.setCreated(readString(obj, "created"));

							replies.add(reply);
						}
						item.setReplies(replies);
					}
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	/**
	 * Uses the same key-to-field mapping as parseAnalyst, applied per element with failures
	 * absorbed.
	 */
	public static ArrayList<Analyst> parseAnalysts(JSONArray array) {
		ArrayList<Analyst> list = new ArrayList<Analyst>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Analyst item = new Analyst();
					item.setId(readInt(object, "id"));
					item.setName(readString(object, "name"));
					item.setAvatar(readString(object, "avatar"));
					item.setShortdescription(readString(object,
							"shortdescription"));
					item.setFulldescription(readString(object,
							"fulldescription"));
					item.setTopiccount(readInt(object, "topiccount"));
					item.setReplycount(readInt(object, "replycount"));
					item.setLastpublished(readString(object, "lastpublished"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * Reads one analyst with the same keys as parseAnalysts but lets JSONException reach the
	 * caller instead of returning a partial result.
	 */
	public static Analyst parseAnalyst(JSONObject object) throws JSONException {

		Analyst item = new Analyst();
		item.setId(readInt(object, "id"));
		item.setName(readString(object, "name"));
		item.setAvatar(readString(object, "avatar"));
		item.setShortdescription(readString(object, "shortdescription"));
		item.setFulldescription(readString(object, "fulldescription"));
		item.setTopiccount(readInt(object, "topiccount"));
		item.setReplycount(readInt(object, "replycount"));
		item.setLastpublished(readString(object, "lastpublished"));

		return item;
	}

	/**
	 * Bank cards keep balance as a float narrowed from the JSON double.
	 */
	public static ArrayList<BankCard> parseBankCards(JSONArray array) {
		ArrayList<BankCard> list = new ArrayList<BankCard>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					BankCard item = new BankCard();
					item.setBankcardid(readInt(object, "bankcardid"));
					item.setBanktype(readString(object, "banktype"));
					item.setNumber(readString(object, "number"));
					item.setBalance(readFloat(object, "balance"));
					item.setLackofinfo(readBoolean(object, "lackofinfo"));
					// The isdefault flag is filled from the "authentication" key; there is no
					// "isdefault" key read.
					item.setIsdefault(readBoolean(object, "authentication"));

					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	public static ArrayList<Coupon> parseCoupons(JSONArray array) {
		ArrayList<Coupon> list = new ArrayList<Coupon>();
		// Empty first entry stands for "no coupon"
		list.add(new Coupon(0, "", ""));
		// The placeholder is added before parsing, so the list holds one more entry than the
		// response. With 3 coupons the size is 4 and server coupon k sits at index k+1. A null or
		// failing array still yields size 1, holding only the placeholder.
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Coupon item = new Coupon();
					item.setCouponid(readInt(object, "couponid"));
					item.setAmount(readString(object, "amount"));
					item.setValiditydate(readString(object, "validitydate"));

					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * The Entrust id comes from "orderId". Direction and status are stored as the raw ints the
	 * server sends.
	 */
	public static ArrayList<Entrust> parseEntrusts(JSONArray array) {
		ArrayList<Entrust> list = new ArrayList<Entrust>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Entrust item = new Entrust();
					item.setId(readInt(object, "orderId"));
					item.setOrderNum(readString(object, "orderNum"));
					item.setHyid(readInt(object, "hyid"));
					item.setpName(readString(object, "pName"));
					item.setpCode(readString(object, "pCode"));
					item.setDirection(readInt(object, "direction"));
					item.setOrderPrice(readFloat(object, "orderPrice"));
					item.setOrderVolume(readInt(object, "orderVolume"));
					item.setVolume(readInt(object, "volume"));
					item.setReason(readString(object, "reason"));
					item.setStatus(readInt(object, "status"));
					item.setOrderDate(readString(object, "orderDate"));
					item.setOrderTime(readString(object, "orderTime"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * The holding id comes from "holdProductId". Equity counts are ints, and the money and ratio
	 * fields are narrowed to float.
	 */
	public static ArrayList<ProductHold> parseProductHolds(JSONArray array) {
		ArrayList<ProductHold> list = new ArrayList<ProductHold>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					ProductHold item = new ProductHold();
					item.setId(readInt(object, "holdProductId"));
					item.setHyid(readInt(object, "hyid"));
					item.setpName(readString(object, "pName"));
					item.setpCode(readString(object, "pCode"));
					item.setEquity(readInt(object, "equity"));
					item.setAvailableEquity(readInt(object, "availableEquity"));
					item.setFloatingProfitLoss(readFloat(object,
							"floatingProfitLoss"));
					item.setCostPrice(readFloat(object, "costPrice"));
					item.setPrice(readFloat(object, "price"));
					item.setMarketValue(readFloat(object, "marketValue"));
					item.setProportionProfitLoss(readFloat(object,
							"proportionProfitLoss"));

					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}

	}

	/**
	 * Prizes keep zqList as one string, unsplit, next to the int counts numCount and zqNum.
	 */
	public static ArrayList<Prize> parsePrizes(JSONArray array) {
		ArrayList<Prize> list = new ArrayList<Prize>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Prize item = new Prize();
					item.setpName(readString(object, "pName"));
					item.setJyCode(readString(object, "jyCode"));
					item.setJptime(readString(object, "jptime"));
					item.setPhtime(readString(object, "phtime"));
					item.setJpamount(readString(object, "jpamount"));
					item.setJpamountForSucess(readString(object,
							"jpamountForSucess"));
					item.setNumCount(readInt(object, "numCount"));
					item.setZqNum(readInt(object, "zqNum"));
					item.setZqList( readString(object, "zqList"));

					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	/**
	 * The DealOrder id comes from "dealOrderId". Amount, price and each fee are narrowed to float.
	 */
	public static ArrayList<DealOrder> parseDealOrders(JSONArray array) {
		ArrayList<DealOrder> list = new ArrayList<DealOrder>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					DealOrder item = new DealOrder();
					item.setId(readInt(object, "dealOrderId"));
					item.setHyid(readInt(object, "hyid"));
					item.setOrderNum(readString(object, "orderNum"));
					item.setpName(readString(object, "pName"));
					item.setpCode(readString(object, "pCode"));
					item.setDirection(readInt(object, "direction"));
					item.setPrice(readFloat(object, "price"));
					item.setVolume(readInt(object, "volume"));
					item.setAmount(readFloat(object, "amount"));
					item.setCommission(readFloat(object, "commission"));
					item.setOtherFee(readFloat(object, "otherFee"));
					item.setTransferFee(readFloat(object, "transferFee"));
					item.setStatus(readInt(object, "status"));
					item.setContractDate(readString(object, "contractDate"));
					item.setContractTime(readString(object, "contractTime"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	// Records separated by ";", each "code,name,price,range,change"
	public static ArrayList<Market> parseMarkets(String data) {
		ArrayList<Market> list = new ArrayList<Market>();
		// There is no try here. A null data throws NullPointerException, and a number
		// Float.parseFloat rejects throws NumberFormatException; both reach the caller and discard
		// the markets already parsed.
		String[] items = data.split(";");

		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				String[] product = item.split("\\,");
				// Records with any other field count are skipped, so a name containing a comma
				// gives six fields and drops the record. Example: " 600000, ABC ,10.5,1.2,0.12"
				// gives pCode "600000", pName "ABC", price 10.5f, range 1.2f and change 0.12f.
				if (product.length == 5) {
					Market market = new Market();
					market.setpCode(product[0].trim());
					market.setpName(product[1].trim());
					market.setPrice(Float.parseFloat(product[2].trim()));
					market.setRange(Float.parseFloat(product[3].trim()));
					market.setChange(Float.parseFloat(product[4].trim()));
					list.add(market);
				}
			}
		}
		return list;
	}

	public static ArrayList<ProductType> parseProductTypes(JSONArray array) {
		ArrayList<ProductType> list = new ArrayList<ProductType>();
		// First entry selects all types
		list.add(new ProductType(0, "", "全部"));
		// The placeholder with id 0 and an empty code always sits at index 0. Real types start at
		// index 1, and the list is never empty, even when the array is null.
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					ProductType item = new ProductType();
					item.setId(readInt(object, "id"));
					item.setCode(readString(object, "code"));
					item.setName(readString(object, "name"));

					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	/**
	 * ZCB stores income as a float, unlike Product's text income. The "attendPersionCount" key
	 * fills peopleNum.
	 */
	public static ArrayList<ZCB> parseZcbs(JSONArray array) {
		ArrayList<ZCB> list = new ArrayList<ZCB>();
		try {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					ZCB item = new ZCB();
					item.setId(readInt(object, "id"));
					item.setTitle(readString(object, "title"));
					item.setDescription(readString(object, "description"));
					item.setPicture(readString(object, "picture"));
					item.setIncome(readFloat(object, "income"));
					item.setIncometype(readString(object, "incometype"));
					item.setFloatingprofitloss(readFloat(object,
							"floatingprofitloss"));
					item.setPrice(readFloat(object, "price"));
					item.setRedemptionperiod(readInt(object, "redemptionperiod"));
					item.setIncreaserate(readFloat(object, "increaserate"));
					item.setPeopleNum( readInt(object,  "attendPersionCount"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			return list;
		}
	}

	// Intraday records: "time,close,open,max,min,count,amount,price"
	public static ArrayList<MarketData> parseMarketData(String data,
			String code) {
		ArrayList<MarketData> list = new ArrayList<MarketData>();
		// TextUtils.isEmpty covers both null and "", so unlike parseMarkets an absent string
		// returns an empty list instead of throwing.
		if (TextUtils.isEmpty(data)) {
			return list;
		}

		String[] items = data.split(";");

		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				String[] fields = item.split("\\,");
				if (fields.length == 8) {
					MarketData marketData = new MarketData();
					marketData.setCode(code);
					// Records carry no date, so each item takes DateUtil.getCurrentDate() at parse
					// time rather than a value from data.
					marketData.setDate(DateUtil.getCurrentDate());
					// Fields stay trimmed strings and nothing is parsed as a number, so a
					// malformed value passes through without an exception.
					marketData.setTime(fields[0].trim());
					marketData.setClose(fields[1].trim());
					marketData.setOpen(fields[2].trim());
					marketData.setMax(fields[3].trim());
					marketData.setMin(fields[4].trim());
					marketData.setCount(fields[5].trim());
					marketData.setAmount(fields[6].trim());
					marketData.setPrice(fields[7].trim());
					// Type is fixed at 0 here, while parseMarketDataWithType stores whatever type
					// the caller passes.
					marketData.setType(0);
					list.add(marketData);
				}
			}
		}
		return list;
	}

	// Period records: "date,open,max,min,close,count"
	public static ArrayList<MarketData> parseMarketDataWithType(String data,
			String code, int type) {
		ArrayList<MarketData> list = new ArrayList<MarketData>();
		if (TextUtils.isEmpty(data)) {
			return list;
		}
		String[] items = data.split(";");

		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				String[] fields = item.split("\\,");
				// Only six-field records are kept, and the column order differs from the intraday
				// one. Example: "d,10.0,10.8,9.9,10.5,1200" gives open 10.0, max 10.8, min 9.9,
				// close 10.5 and count 1200, so close comes from index 4.
				if (fields.length == 6) {
					MarketData marketData = new MarketData();
					marketData.setCode(code);
					marketData.setDate(fields[0].trim());
					// Time, amount and price are set to "" so these items have the same fields as
					// intraday ones, only blank.
					marketData.setTime("");
					marketData.setClose(fields[4].trim());
					marketData.setOpen(fields[1].trim());
					marketData.setMax(fields[2].trim());
					marketData.setMin(fields[3].trim());
					marketData.setCount(fields[5].trim());
					marketData.setAmount("");
					marketData.setPrice("");
					marketData.setType(type);
					list.add(marketData);
				}
			}
		}
		return list;
	}

	/**
	 * Returns "" for a missing key or for a value StringUtils.isEmpty accepts, otherwise the value
	 * from getString. getString runs twice, once for the test and once for the result.
	 */
	private static String readString(JSONObject object, String key)
			throws JSONException {
		String value = "";
		if (object.has(key)) {
			value = StringUtils.isEmpty(object.getString(key)) ? "" : object
					.getString(key);
		}

		return value;
	}

	/**
	 * A missing key gives 0, which callers cannot tell from an explicit 0. A value getInt cannot
	 * convert throws JSONException; the list parsers absorb it and the single-object parsers pass
	 * it on.
	 */
	private static int readInt(JSONObject object, String key)
			throws JSONException {
		int value = 0;
		if (object.has(key)) {
			value = object.getInt(key);
		}

		return value;
	}

	/**
	 * The getDouble result is cast to float, which keeps about seven significant digits:
	 * 12345678.9 becomes 12345679.0. A missing key gives 0.
	 */
	private static float readFloat(JSONObject object, String key)
			throws JSONException {
		float value = 0;
		if (object.has(key)) {
			value = (float) object.getDouble(key);
		}

		return value;
	}

	/**
	 * A missing key gives false, the same as an explicit false. A value getBoolean cannot convert
	 * throws JSONException, handled as in readInt.
	 */
	private static boolean readBoolean(JSONObject object, String key)
			throws JSONException {
		boolean value = false;
		if (object.has(key)) {
			value = object.getBoolean(key);
		}

		return value;
	}
}
