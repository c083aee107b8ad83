/*
 * Carries one postal-code row: an int id, zipcode, state and abbreviation strings, and two float
 * rates, each with a plain setter and getter.
 */
package com.tellaza.ecohatchery.databasemanager;

public class PostalCodeDataSet {

	int ipostalcodedataid;
	/**
	 * Strings start empty and floats at 0, so a getter returns null only if a setter stored null.
	 */
	String szipcode="";
	String sstate="";
	String sehdatabaseabbreviation="";
	float f$kwh=0;
	float flbkwh=0;
	
	public void setpostalcodedataid(int ipostalcodedataid)
	{
		this.ipostalcodedataid=ipostalcodedataid; 
	}
	
	public void setZipcode(String szipcode)
	{
		this.szipcode=szipcode;
	}
	
	public void setState(String sstate)
	{
		this.sstate=sstate;
	}
	
	public void setEhdatabaseabbreviation(String sehdatabaseabbreviation)
	{
		this.sehdatabaseabbreviation=sehdatabaseabbreviation;
	}
	
	public void set$kwh(float f$kwh)
	{
		this.f$kwh=f$kwh;
	}
	
	public void setlbkwh(float flbkwh)
	{
		this.flbkwh=flbkwh;
	}
	
	public int getpostalcodedataid()
	{
		return ipostalcodedataid;
	}
	
	public String getZipcode()
	{
		return szipcode;
	}
	
	public String getState()
	{
		return sstate;
	}
	
	public String getEhdatabaseabbreviation()
	{
		return sehdatabaseabbreviation;
	}
	
	public float get$kwh()
	{
		return f$kwh;
	}
	
	public float getlbkwh()
	{
		return flbkwh;
	}
}
