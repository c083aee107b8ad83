/*
 * Handles SAX events for several kinds of server XML answer and writes the results straight into
 * the shared GlobalDataStore. Static GlobalDataStore flags pick the mode, tested in this order:
 * shippingCostParser, confirmationParser, bannerDetailsParser, getDiscountParser, and otherwise
 * zip-code data. startElement sets a boolean for each recognised open tag, characters stores text
 * for whichever tag booleans are set, and endElement clears them. Each of the three callbacks
 * tests the mode flags on its own, so the flags must not change while a document is being parsed.
 */
package com.tellaza.ecohatchery.xmlparser;

import android.util.Log;

import com.tellaza.ecohatchery.GlobalDataStore;
import com.tellaza.ecohatchery.databasemanager.BannerDataSet;
import com.tellaza.ecohatchery.databasemanager.DiscountDataSet;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * This Class is Used for Handling SAX Parsing of XML
 */
public class ParserHandler extends DefaultHandler {

	/**
	 * Open-tag markers. The rcode marker is shared by all four flag-selected modes, and the others
	 * belong to a single mode.
	 */
	private boolean rcode = false;
	private boolean shipcost = false;
	private boolean salestax = false;
	private boolean subtotal = false;
	private boolean total = false;
	private boolean cartid = false;
	private boolean bDiscount = false;
	private boolean item = false;
	private boolean qty = false;
	private boolean code = false;
	private boolean discount = false;
	private boolean eco = false;
	private boolean message = false;
	private boolean zipcodedata = false;
	private boolean kwh = false;
	private boolean lbkwh = false;
	private boolean shoppinglist = false;
	public int index = 0;

	private boolean bannerdata = false;
	private boolean promo_code = false;
	private boolean no_buy_now = false;
	private boolean banner_image = false;
	private boolean info_image = false;
	private boolean link1 = false;
	private boolean link2 = false;
	private boolean link3 = false;
	private boolean link4 = false;

	/** The parsed example data set. */
	private ParsedDataSet myParsedExampleDataSet = new ParsedDataSet();
	private ArrayList<String> childArrayList;
	/**
	 * The discount item being filled. It is created when an item tag opens and appended to
	 * discountDataArray when it closes.
	 */
	DiscountDataSet discountDetails = null;

	/**
	 * Gets the parsed data.
	 * 
	 * @return the parsed data
	 */
	public ParsedDataSet getParsedData() {
		// This returns the object made by the latest startDocument, so it is useful only after a
		// parse and holds just the last extracted string.
		return this.myParsedExampleDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh data set per document, so a reused handler does not carry over the previous
		// document's last string.
		this.myParsedExampleDataSet = new ParsedDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was like: <tag attribute="attributeValue">. */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Only the first true flag counts. If both shippingCostParser and bannerDetailsParser are
		// set, for example, banner tags are ignored.
		if (GlobalDataStore.shippingCostParser) {
			if (localName.equals("rcode")) {
				rcode = true;
			} else if (localName.equals("shipcost")) {
				shipcost = true;
			} else if (localName.equals("salestax")) {
				salestax = true;
			} else if (localName.equals("subtotal")) {
				subtotal = true;
			} else if (localName.equals("total")) {
				total = true;
			} else if (localName.equals("cartid")) {
				cartid = true;
			} else if (localName.equals("total_discount")) {
				bDiscount = true;
			} else if (localName.equals("shoppinglist")) {
				shoppinglist = true;
				// Clearing at the start of shoppinglist makes each answer replace, rather than
				// extend, the earlier discount list.
				GlobalDataStore.discountDataArray.clear();
			} else if (localName.equals("item")) {
				item = true;
				// A new object per item keeps each list entry separate. Fields set between item
				// tags go into this object.
				discountDetails = new DiscountDataSet();
			} else if (localName.equals("qty")) {
				qty = true;
			} else if (localName.equals("code")) {
				code = true;
			} else if (localName.equals("discount")) {
				discount = true;
			}
		} else if (GlobalDataStore.confirmationParser) {
			if (localName.equals("rcode")) {
				rcode = true;
			}
		} else if (GlobalDataStore.bannerDetailsParser) {
			if (localName.equals("rcode")) {
				rcode = true;

				// Opening rcode gives the banner data a fresh object whose fields start as null,
				// which joined treats as empty text. Banner text that comes before rcode goes into
				// whatever object was there before.
				GlobalDataStore.bannerDataSet = null;
				GlobalDataStore.bannerDataSet = new BannerDataSet();

			} else if (localName.equals("eco")) {
				eco = true;
			} else if (localName.equals("bannerdata")) {
				bannerdata = true;
			} else if (localName.equals("promo_code")) {
				promo_code = true;
			} else if (localName.equals("no_buy_now")) {
				no_buy_now = true;
			} else if (localName.equals("banner_image")) {
				banner_image = true;
			} else if (localName.equals("info_image")) {
				info_image = true;
			} else if (localName.equals("link1")) {
				link1 = true;
			} else if (localName.equals("link2")) {
				link2 = true;
			} else if (localName.equals("link3")) {
				link3 = true;
			} else if (localName.equals("link4")) {
				link4 = true;
			}
		} else if (GlobalDataStore.getDiscountParser) {
			if (localName.equals("rcode")) {
				rcode = true;
			}
		} else {

			if (localName.equals("eco")) {
				eco = true;
			} else if (localName.equals("zipcodedata")) {
				zipcodedata = true;
				// Each zipcodedata element starts a new list. The kwh and lbkwh text then fills
				// index 0 and index 1.
				GlobalDataStore.zipcodeDataArray = new ArrayList<String>();
			} else if (localName.equals("kwh")) {
				kwh = true;
			} else if (localName.equals("lbkwh")) {
				lbkwh = true;
			}
		}
	}

	/** Gets be called on closing tags like: </tag>. */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (GlobalDataStore.shippingCostParser) {
			if (localName.equals("rcode")) {
				rcode = false;
			} else if (localName.equals("shipcost")) {
				shipcost = false;
			} else if (localName.equals("salestax")) {
				salestax = false;
			} else if (localName.equals("subtotal")) {
				subtotal = false;
			} else if (localName.equals("total")) {
				total = false;
			} else if (localName.equals("cartid")) {
				cartid = false;
			} else if (localName.equals("total_discount")) {
				bDiscount = false;
			} else if (localName.equals("shoppinglist")) {
				shoppinglist = false;
			} else if (localName.equals("item")) {
				// The item is added when it closes, so an item with no qty, code or discount is
				// still appended with its fields unset.
				GlobalDataStore.discountDataArray.add(discountDetails);
				item = false;
			} else if (localName.equals("qty")) {
				qty = false;
			} else if (localName.equals("code")) {
				code = false;
			} else if (localName.equals("discount")) {
				discount = false;
			}
		} else if (GlobalDataStore.confirmationParser) {
			if (localName.equals("rcode")) {
				rcode = false;
			}
		} else if (GlobalDataStore.bannerDetailsParser) {
			if (localName.equals("rcode")) {
				rcode = true;
			} else if (localName.equals("eco")) {
				eco = false;
			} else if (localName.equals("bannerdata")) {
				bannerdata = false;
			} else if (localName.equals("promo_code")) {
				promo_code = false;
			} else if (localName.equals("no_buy_now")) {
				no_buy_now = false;
			} else if (localName.equals("banner_image")) {
				banner_image = false;
			} else if (localName.equals("info_image")) {
				info_image = false;
			} else if (localName.equals("link1")) {
				link1 = false;
			} else if (localName.equals("link2")) {
				link2 = false;
			} else if (localName.equals("link3")) {
				link3 = false;
			} else if (localName.equals("link4")) {
				link4 = false;
			}
		} else if (GlobalDataStore.getDiscountParser) {
			if (localName.equals("rcode")) {
				rcode = false;
			}
		} else {

			if (localName.equals("eco")) {
				eco = false;
			} else if (localName.equals("zipcodedata")) {
				zipcodedata = false;
			} else if (localName.equals("kwh")) {
				kwh = false;
			} else if (localName.equals("lbkwh")) {
				lbkwh = false;
			}
		}
	}

	/** The text so far (none when null) followed by this chunk. */
	private static String joined(String sofar, char ch[], int start, int length) {
		// For example, with sofar null and the chunk "ab", the result is "ab". A later chunk "cd"
		// then gives "abcd".
		return (sofar == null ? "" : sofar) + new String(ch, start, length);
	}

	/** Gets be called on the following structure: <tag>characters</tag>. */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may split one text node across several calls. Banner fields join the chunks; the
		// other setters keep only the last chunk, while the add calls insert one entry per chunk.
		if (GlobalDataStore.shippingCostParser) {
			// In the if/else-if chain, rcode is tested first, so while rcode is open no other
			// shipping field receives text.
			if (rcode) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				// Each chunk overwrites the field, so for a split text node only its last piece is
				// kept. Every value is also logged at error level.
				GlobalDataStore.shipSummaryDS
						.setRCode(myParsedExampleDataSet.extractedString);
				Log.e("shipcost ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (shipcost) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setShippingCost(myParsedExampleDataSet.extractedString);
				Log.e("shipcost ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (salestax) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setSalesTax(myParsedExampleDataSet.extractedString);
				Log.e("salestax ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (subtotal) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setSubtotal(myParsedExampleDataSet.extractedString);
				Log.e("subtotal ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (total) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setTotal(myParsedExampleDataSet.extractedString);
				Log.e("total ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (cartid) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setCartID(myParsedExampleDataSet.extractedString);
				Log.e("cartid ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			} else if (bDiscount) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				GlobalDataStore.shipSummaryDS
						.setTotalDiscount(myParsedExampleDataSet.extractedString);
				Log.e("Discount ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			}

			else if (item) {
				// Item fields are read only while an item is open, which also ensures
				// discountDetails was created by that item's start tag.
				if (qty) {
					myParsedExampleDataSet
							.setExtractedString(new String(ch, start, length));
					Log.e("qty ===========", ":"
							+ myParsedExampleDataSet.extractedString);
					discountDetails.setQty(myParsedExampleDataSet.extractedString);
				} else if (code) {
					myParsedExampleDataSet
							.setExtractedString(new String(ch, start, length));
					Log.e("code ===========", ":"
							+ myParsedExampleDataSet.extractedString);
					discountDetails.setCode(myParsedExampleDataSet.extractedString);
				} else if (discount) {
					myParsedExampleDataSet
							.setExtractedString(new String(ch, start, length));
					Log.e("discount ===========", ":"
							+ myParsedExampleDataSet.extractedString);
					discountDetails
							.setDiscount(myParsedExampleDataSet.extractedString);
				}
			}

		} else if (GlobalDataStore.confirmationParser) {
			if (rcode) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				// Inserting at index 0 puts the newest chunk first. For example, list [a] plus
				// chunk "x" gives [x, a].
				GlobalDataStore.confrmMsgDataArray.add(0,
						myParsedExampleDataSet.extractedString);

				Log.e("rcode ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			}
		} else if (GlobalDataStore.bannerDetailsParser) {
			// Banner fields are read only inside bannerdata; the same tags elsewhere are ignored.
			// Each chunk is added to the field's text so far (null before the first chunk).
			if (bannerdata) {
				if (promo_code) {
					// Chunks are added to the text so far. For example, "SAVE" and then "10" leave
					// the promo code as "SAVE10".
					GlobalDataStore.bannerDataSet.setPromoCode(joined(GlobalDataStore.bannerDataSet.getPromoCode(), ch,
							start, length));
				} else if (no_buy_now) {
					GlobalDataStore.bannerDataSet.setNoBuyNow(joined(GlobalDataStore.bannerDataSet.getNoBuyNow(), ch,
							start, length));
				} else if (banner_image) {
					GlobalDataStore.bannerDataSet
							.setBannerImageURL(joined(GlobalDataStore.bannerDataSet.getBannerImageURL(), ch, start, length));
				} else if (info_image) {
					GlobalDataStore.bannerDataSet
							.setInfoImageURL(joined(GlobalDataStore.bannerDataSet.getInfoImageURL(), ch, start, length));
				} else if (link1) {
					GlobalDataStore.bannerDataSet
							.setLink1(joined(GlobalDataStore.bannerDataSet.getLink1(), ch, start, length));
				} else if (link2) {
					GlobalDataStore.bannerDataSet
							.setLink2(joined(GlobalDataStore.bannerDataSet.getLink2(), ch, start, length));
				} else if (link3) {
					GlobalDataStore.bannerDataSet
							.setLink3(joined(GlobalDataStore.bannerDataSet.getLink3(), ch, start, length));
				} else if (link4) {
					GlobalDataStore.bannerDataSet
							.setLink4(joined(GlobalDataStore.bannerDataSet.getLink4(), ch, start, length));
				}
			}
		} else if (GlobalDataStore.getDiscountParser) {
			if (rcode) {
				myParsedExampleDataSet
						.setExtractedString(new String(ch, start, length));
				// Only the last chunk of the rcode text survives in discountRcode.
				GlobalDataStore.discountRcode = myParsedExampleDataSet.extractedString;

				Log.e("rcode ===========", ":"
						+ myParsedExampleDataSet.extractedString);
			}
		} else {
			// This branch runs when none of the four mode flags is set, and it reads text only
			// inside zipcodedata.
			if (zipcodedata) {
				if (kwh) {
					myParsedExampleDataSet
							.setExtractedString(new String(ch, start, length));
					// For example, kwh text "0.12" followed by lbkwh "1.5" gives [0.12, 1.5]. The
					// kwh and lbkwh tests are separate ifs, so text inside both tags at once would
					// be added twice.
					GlobalDataStore.zipcodeDataArray.add(0,
							myParsedExampleDataSet.extractedString);
					Log.e("kwh ===========", ":"
							+ myParsedExampleDataSet.extractedString);
				}
				if (lbkwh) {
					myParsedExampleDataSet
							.setExtractedString(new String(ch, start, length));
					// add(1, ...) needs the list to hold at least one entry already. If lbkwh
					// comes before any kwh text in a zipcodedata element, this throws
					// IndexOutOfBoundsException.
					GlobalDataStore.zipcodeDataArray.add(1,
							myParsedExampleDataSet.extractedString);
					Log.e("lbkwh ===========", ":"
							+ myParsedExampleDataSet.extractedString);
				}
			}
		}
	}

}
