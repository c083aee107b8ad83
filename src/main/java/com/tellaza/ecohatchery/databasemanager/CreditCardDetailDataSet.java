/*
 * Holds one set of billing and card details as plain strings, plus three int positions, with a
 * setter and getter for each field and no checks on any value. Callers fill it through the setters
 * and read it back later. The only derived value is the expiry string, built from the stored year
 * and month.
 */
package com.tellaza.ecohatchery.databasemanager;

public class CreditCardDetailDataSet {

	/**
	 * These six are public, so they can be read or changed directly as well as through their
	 * setters.
	 */
	public String firstname,lastname,address,city,state,zipcode;
	private String phonenumber,emailId,cardtype,cardno,cardyear,cardmonth,cardverifno;
	/**
	 * Positions that were never set read as 0, the Java default for int fields.
	 */
	private int cardTypePosition,cardMonthPosition,cardYearPosition;
	
	public void setFirstName(String firstname)
	{
		this.firstname=firstname;
	}
	
	public void setLastName(String lastname)
	{
		this.lastname=lastname;
	}
	
	public void setAddress(String address)
	{
		this.address=address;
	}
	
	public void setCity(String city)
	{
		this.city=city;
	}
	
	public void setState(String state)
	{
		this.state=state;
	}
	
	public void setZipcode(String zipcode)
	{
		this.zipcode=zipcode; 
	}
	
	public void setPhoneNumber(String phonenumber)
	{
		this.phonenumber=phonenumber;
	}
	
	public void setEmailId(String emailId)
	{
		this.emailId=emailId;
	}
	
	public void setCardType(String cardtype)
	{
		this.cardtype=cardtype;
	}
	
	public void setCardNo(String cardno)
	{
		this.cardno=cardno;
	}
	
	public void setCardYear(String cardyear)
	{
		this.cardyear=cardyear;
	}
	
	public void setCardMonth(String cardmonth)
	{
		this.cardmonth=cardmonth;
	}
	
	public void setCardVerifNo(String cardverifno)
	{
		this.cardverifno=cardverifno;
	}
	
	public void setCardTypePosition(int cardTypePosition)
	{
		this.cardTypePosition=cardTypePosition;
	}
	
	public void setCardMonthPosition(int cardMonthPosition)
	{
		this.cardMonthPosition=cardMonthPosition;
	}
	
	public void setCardYearPosition(int cardYearPosition)
	{
		this.cardYearPosition=cardYearPosition;
	}
	
	public String getFirstName()
	{
		return firstname;
	}
	
	public String getLastName()
	{
		return lastname;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getZipcode()
	{
		return zipcode; 
	}
	
	public String getPhoneNumber()
	{
		return phonenumber;
	}
	
	public String getEmailId()
	{
		return emailId;
	}
	
	public String getCardType()
	{
		return cardtype;
	}
	
	public String getCardNo()
	{
		return cardno;
	}
	
	public String getCardYear()
	{
		return cardyear;
	}
	
	public String getCardMonth()
	{
		return cardmonth;
	}
	
	public String getCardExpiry()
	{
		String cardexpiry;
		// Plain concatenation with the year first and then the month, with no padding or
		// separator: year "YY" and month "MM" give "YYMM", and a null part becomes the text
		// "null".
		cardexpiry=getCardYear()+getCardMonth();
		return cardexpiry;
	}
	
	public String getCardVerifNo()
	{
		return cardverifno;
	}
	
	public int getCardTypePosition()
	{
		return cardTypePosition;
	}
	
	public int getCardMonthPosition()
	{
		return cardMonthPosition;
	}
	
	public int getCardYearPosition()
	{
		return cardYearPosition;
	}
}
