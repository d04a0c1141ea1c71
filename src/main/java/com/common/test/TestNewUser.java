/*
 * JUnit tests that call the gallery's signup, login and email-check endpoints over HTTP and read
 * one field from each XML reply. Each test fills a parameter map, sends it with
 * HttpHtmlService.queryService, takes the page text, parses it with XmlParserUtil and looks up a
 * single element by a one-step PathElement path. Parser-configuration, SAX and I/O exceptions are
 * turned into test failures through fail. The tests share no fields, but several reuse the same
 * email address and passwords, so their results depend on the records the server already holds.
 */
package com.common.test;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Base64;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TestNewUser extends TestCase {
	
	@Test
	public void testNewUser() {
		
		String emailId = "user3@mail.example";
		String pwd = "test";
		
		// The password is sent Base64-encoded rather than as plain text, using the platform
		// default charset for getBytes; for example, "test" becomes "dGVzdA==".
		String epwd = new String(Base64.encodeBase64(pwd.getBytes()));
				
		String displayName = "testing";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("Email", emailId);
		params.put("Password", epwd);
		params.put("DisplayName", displayName);
		// XML is requested as the response type so that the reply can be parsed into a DOM below.
		params.put("responseType", "responseTypeXML");
		
		String url = "http://gallery-host.example/paintinggallery/signup";
		
		HttpHtmlService httpHtmlService = new HttpHtmlService();
	    HtmlResponse htmlResponse = httpHtmlService.queryService(url,params);
	    
	    String response = htmlResponse.getHtmlPage();
	    
	    try {
			Document doc = XmlParserUtil.parse(response);
		    // The path has a single step matching CustomerId, and index 0 takes the first match;
		    // the assertion only checks that the result is non-null, so any text value passes.
		    String custId = XmlParserUtil.getElementText(doc.getDocumentElement(), new PathElement[]{new PathElement(null, "CustomerId", null, null, null)},0);
		    System.out.println("Cust ID: " + custId);
		    assertNotNull(custId);
		   
		} catch (ParserConfigurationException e1) {
			fail(e1.toString());
		} catch (SAXException e1) {
			fail(e1.toString());
		} catch (IOException e1) {
			fail(e1.toString());
		}
	  
	}
	
	@Test
	public void testGetUserInfo() {
		
		// A fixed customer id is used, so this test passes only if that record exists on the
		// server.
		String custId = "15001";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("CustomerId", custId);
		params.put("responseType", "responseTypeXML");
		// The same signup URL as in testNewUser is reused, and requestType is what selects the
		// get-user-info operation instead.
		params.put("requestType","requestGetUserInfo");
		
		String url = "http://gallery-host.example/paintinggallery/signup";
		
		HttpHtmlService httpHtmlService = new HttpHtmlService();
	    HtmlResponse htmlResponse = httpHtmlService.queryService(url,params);
	    
	    String response = htmlResponse.getHtmlPage();
	    
	    try {
			Document doc = XmlParserUtil.parse(response);
		    String custIdResp = XmlParserUtil.getElementText(doc.getDocumentElement(), new PathElement[]{new PathElement(null, "CustomerId", null, null, null)},0);
		    System.out.println("Cust ID: " + custIdResp);
		    assertNotNull(custIdResp);
		   
		} catch (ParserConfigurationException e1) {
			fail(e1.toString());
		} catch (SAXException e1) {
			fail(e1.toString());
		} catch (IOException e1) {
			fail(e1.toString());
		}
	  
	}

	
	@Test
	public void testUpdateUserInfo() {
		
		// This test targets a different fixed customer id from testGetUserInfo.
		String custId = "14001";
		String emailId = "user3@mail.example";
		
		String opwd = "test";
		String pwd = "testnew";
		String displayName = "testing new";
		
		// Both the new and the old password are Base64-encoded the same way; the old value "test"
		// is the password that the signup and login tests use.
		String epwd = new String(Base64.encodeBase64(pwd.getBytes()));
		String eopwd = new String(Base64.encodeBase64(opwd.getBytes()));
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("CustomerId", custId);
		params.put("responseType", "responseTypeXML");
		// requestType selects the update operation on the shared signup URL.
		params.put("requestType","requestUpdateUser");
		params.put("Email", emailId);
		params.put("Password", epwd);
		params.put("OldPassword", eopwd);
		params.put("DisplayName", displayName);
		
		String url = "http://gallery-host.example/paintinggallery/signup";
		
		HttpHtmlService httpHtmlService = new HttpHtmlService();
	    HtmlResponse htmlResponse = httpHtmlService.queryService(url,params);
	    
	    String response = htmlResponse.getHtmlPage();
	    
	    try {
			Document doc = XmlParserUtil.parse(response);
		    // The reply is checked only for a CustomerId element, not for the updated email or
		    // display name.
		    String custIdResp = XmlParserUtil.getElementText(doc.getDocumentElement(), new PathElement[]{new PathElement(null, "CustomerId", null, null, null)},0);
		    System.out.println("Cust ID: " + custIdResp);
		    assertNotNull(custIdResp);
		   
		} catch (ParserConfigurationException e1) {
			fail(e1.toString());
		} catch (SAXException e1) {
			fail(e1.toString());
		} catch (IOException e1) {
			fail(e1.toString());
		}
	  
	}
	
	@Test
	public void testLogin() {
		
		String email = "user3@mail.example";
		String pwd = "test";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("Email", email);
		
		String epwd = new String(Base64.encodeBase64(pwd.getBytes()));
		
		params.put("Password", epwd);
		params.put("responseType", "responseTypeXML");
		
		// Login posts to a JSP page rather than the signup URL and sends no requestType.
		String url = "http://gallery-host.example/jsp/logincheck.jsp";
		
		HttpHtmlService httpHtmlService = new HttpHtmlService();
	    HtmlResponse htmlResponse = httpHtmlService.queryService(url,params);
	    
	    String response = htmlResponse.getHtmlPage();
	    
	    try {
			Document doc = XmlParserUtil.parse(response);
		    String custId = XmlParserUtil.getElementText(doc.getDocumentElement(), new PathElement[]{new PathElement(null, "CustomerId", null, null, null)},0);
		    System.out.println("Cust ID: " + custId);
		    assertNotNull(custId);
		   
		} catch (ParserConfigurationException e1) {
			fail(e1.toString());
		} catch (SAXException e1) {
			fail(e1.toString());
		} catch (IOException e1) {
			fail(e1.toString());
		}
	  
	}
	@Test
	public void testCheckEmailn() {
		
		// This test uses a different address from the other tests.
		String email = "user5@mail.example";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("Email", email);
		params.put("responseType", "responseTypeXML");
		String url = "http://gallery-host.example/jsp/namecheck.jsp";
		HttpHtmlService httpHtmlService = new HttpHtmlService();
	    HtmlResponse htmlResponse = httpHtmlService.queryService(url,params);
	    
	    String response = htmlResponse.getHtmlPage();
	    
	    try {
			Document doc = XmlParserUtil.parse(response);
		    // Here the StatusCode element is read instead of CustomerId.
		    String statusCode = XmlParserUtil.getElementText(doc.getDocumentElement(), new PathElement[]{new PathElement(null, "StatusCode", null, null, null)},0);
		    System.out.println("STATUS_CODE: " + statusCode);
		    // The string must equal "1002" exactly, so any other code, extra whitespace or a null
		    // value fails the test.
		    assertEquals("1002",statusCode);
		   
		} catch (ParserConfigurationException e1) {
			fail(e1.toString());
		} catch (SAXException e1) {
			fail(e1.toString());
		} catch (IOException e1) {
			fail(e1.toString());
		}
	  
	}


}
