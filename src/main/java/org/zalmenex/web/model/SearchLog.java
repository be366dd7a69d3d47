/*
 * Holds the details of one search request (keyword, user, request IP, the time split into year,
 * month, day, hour and a time string, the int resultresult and a group id) and moves them to and
 * from a binary stream. write and read handle the fields in the same fixed sequence, so a record
 * written by one is read back field for field by the other.
 */
package org.zalmenex.web.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SearchLog {
	private String keyword;
	private String user;
	private String requestip;
	private String syear;
	private String smonth;
	private String sday;
	private String shour;
	private String stime;
	private int resultresult;
	private String groupid;
	
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getRequestip() {
		return requestip;
	}
	public void setRequestip(String requestip) {
		this.requestip = requestip;
	}
	public String getSyear() {
		return syear;
	}
	public void setSyear(String syear) {
		this.syear = syear;
	}
	public String getSmonth() {
		return smonth;
	}
	public void setSmonth(String smonth) {
		this.smonth = smonth;
	}
	public String getSday() {
		return sday;
	}
	public void setSday(String sday) {
		this.sday = sday;
	}
	public String getShour() {
		return shour;
	}
	public void setShour(String shour) {
		this.shour = shour;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public int getResultresult() {
		return resultresult;
	}
	public void setResultresult(int resultresult) {
		this.resultresult = resultresult;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	/**
	 * Each string goes out through writeUTF as a two-byte length plus modified UTF-8, so keyword
	 * "abc" takes 5 bytes. A null field throws NullPointerException, and a string whose encoding
	 * exceeds 65535 bytes throws UTFDataFormatException, leaving a partial record in the stream.
	 */
	public void write(DataOutputStream output) throws IOException {
		output.writeUTF(keyword);
		output.writeUTF(user);
		output.writeUTF(requestip);
		output.writeUTF(syear);
		output.writeUTF(smonth);
		output.writeUTF(sday);
		output.writeUTF(shour);
		output.writeUTF(stime);
		output.writeInt(resultresult);
		output.writeUTF(groupid);
	}
	/**
	 * The order must match write exactly, because reordering either method shifts every later
	 * field. A stream that ends mid-record throws EOFException, with the fields read so far
	 * already overwritten.
	 */
	public void read(DataInputStream input) throws IOException {
		keyword = input.readUTF();
		user = input.readUTF();
		requestip = input.readUTF();
		syear = input.readUTF();
		smonth = input.readUTF();
		sday = input.readUTF();
		shour = input.readUTF();
		stime = input.readUTF();
		resultresult = input.readInt();
		groupid = input.readUTF();
	}
}
