/*
 * Sends commands to a camera device as HTTP GET requests to the address from Util.getDeciceIP(),
 * with a cmd query parameter naming each command, and parses the XML replies with DOM into
 * ParseResult objects, maps or plain strings. Most command wrappers follow one path: fetchUrl,
 * return null when nothing came back, run parseResponse, then return the success string or a field
 * when Status is "0". A background heartbeat thread reads a TCP socket to the same device and
 * forwards what it receives to the shared Handler, which also gets timeout notices from fetchUrl.
 * Many setters send toggleSetting2015(false) before their request and toggleSetting2015(true)
 * after it, so that order is part of each call. All state is static and shared by every caller in
 * the process.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the class is used without an instance, and all callers share one
 * handler, one heartbeat socket and one timeout.
 */
public class CameraClient {
	/**
	 * Receives messages with what 1, whose obj is either the Integer -1001 from a fetchUrl timeout
	 * or a String from the heartbeat thread. When null, those notices are dropped, and each sender
	 * checks for null just before sending.
	 */
	private static Handler handler;
	/**
	 * Set by the heartbeat thread once its connection succeeds and written to by sendHeartbeat, so
	 * it stays null until startHeartbeat has connected.
	 */
	private static Socket hbSocket;
	/**
	 * Gets onHBReturn when a heartbeat write fails, so it must be set through setHbModel before
	 * sendHeartbeat can fail.
	 */
	private static SocketHBModel hbModel;
	/**
	 * When true, parseResponse logs each field it extracts; nothing in this class sets it.
	 */
	private static boolean debugMode = false;
	/**
	 * Written from caller threads by startHeartbeat, stopHeartbeat and the heartbeat thread
	 * itself, and read by the thread's loop each pass; volatile makes a change from another thread
	 * visible to that loop.
	 */
	private static volatile boolean isListen = false;

	/**
	 * The marker string the command wrappers return when the device reports Status "0"; callers
	 * can compare against getSuccessText().
	 */
	private static String successResult = "success";
	/**
	 * Only stored and read back through setStateValue and getStateValue.
	 */
	private static int currentState = 0;
	/**
	 * Starts at 1, the same value setPollIntervalMode gives for mode 2, and is read through
	 * getPollInterval.
	 */
	private static int pollInterval = 1;
	/**
	 * Total time budget in milliseconds for fetchUrl, split evenly between connect and read
	 * timeouts.
	 */
	private static int httpTimeout = 10000;

	/**
	 * Takes effect only for fetchUrl calls made afterwards; the other HTTP helpers keep their own
	 * settings. An odd value loses a millisecond to integer division, so 3001 gives 1500 each, and
	 * 0 or 1 gives 0, which HttpClient reads as no timeout.
	 */
	public static void setTimeout(int timeoutMs) {
		httpTimeout = timeoutMs;
	}

	/**
	 * Shared GET used by nearly every command wrapper. A new DefaultHttpClient is made per call,
	 * the body is decoded as UTF-8, and any failure or a response without an entity gives null,
	 * which callers treat as no reply.
	 */
	public static String fetchUrl(String urlString) {
		String result = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// With the default 10000 ms this allows up to 5000 ms to connect and 5000 ms of
			// silence between incoming packets.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					httpTimeout / 2);
			HttpConnectionParams.setSoTimeout(httpParams, httpTimeout / 2);
			HttpGet httpget = new HttpGet(urlString);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response;

			// Non-200 status codes are not checked; their body is returned like any other and
			// callers learn of failure only from the parsed Status.
			response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			if (handler != null) {
				// The int -1001 is boxed into obj, so a handler has to tell it apart by type from
				// the String payloads the heartbeat thread also sends with what 1.
				Message m = handler.obtainMessage(1, -1001);
				handler.sendMessage(m);
			}
			e.printStackTrace();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			if (handler != null) {
				Message m = handler.obtainMessage(1, -1001);
				handler.sendMessage(m);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same request shape as fetchUrl but with fixed 1000 ms connect and 2000 ms read timeouts that
	 * ignore setTimeout, and every exception, runtime ones included, is swallowed to null with no
	 * handler message.
	 */
	public static String fetchUrlQuick(String urlString) {
		String result = null;
		try {
			HttpGet httpget = new HttpGet(urlString);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 2000);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the live body stream of the cmd=2018 reply rather than a string, so the caller reads
	 * and closes it; no timeouts are set on this client, and null comes back on any failure or
	 * missing entity.
	 */
	protected static InputStream openStream(Context context) {
		try {
			HttpGet httpget = new HttpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2018");
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;

			response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				return entity.getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds an Index-to-Name map from every LIST element, keeping only items whose Type text is
	 * "4". Tags are paired by position, so the j-th Type, Index and Name under a LIST are taken to
	 * describe the same item. Example: items (0, A, 4) and (1, B, 2) give {"0"="A"}. Keys are
	 * Strings, so "10" sorts before "2". A parse error gives null; no match gives an empty map.
	 */
	private static TreeMap parseIndexNameMap(String responseString) {
		TreeMap result = new TreeMap();
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(responseString);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			NodeList list = doc.getElementsByTagName("LIST");
			if (list.getLength() > 0) {
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element optionList = (Element) node;
						NodeList options = optionList
								.getElementsByTagName("Item");
						// A LIST holding a single Item contributes nothing, because more than one
						// is required here.
						if (options.getLength() > 1) {
							for (int j = 0; j < options.getLength(); j++) {
								if (optionList.getElementsByTagName("Type")
										.item(j).getTextContent().equals("4"))
									result.put(optionList
											.getElementsByTagName("Index")
											.item(j).getTextContent(),
											optionList
													.getElementsByTagName(
															"Name").item(j)
													.getTextContent());
							}
						}
					}
				}

			}
			return result;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads NAME, FPATH and FREEPICNUM from the first occurrence of each tag under the first
	 * Function element. An empty map means no NAME was found, and null means the XML could not be
	 * parsed.
	 */
	private static Map parseFunctionInfo(String responseString) {
		Map result = new HashMap();
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(responseString);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			Node node = doc.getElementsByTagName("Function").item(0);

			Element optionList = (Element) node;
			NodeList options = optionList.getElementsByTagName("NAME");
			if (options.getLength() > 0) {
				result.put("NAME",
						optionList.getElementsByTagName("NAME").item(0)
								.getTextContent());
				result.put("FPATH",
						optionList.getElementsByTagName("FPATH").item(0)
								.getTextContent());

				result.put("FREEPICNUM",
						optionList.getElementsByTagName("FREEPICNUM").item(0)
								.getTextContent());
			}

			return result;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads both live-view links from the first LIST element, and only when at least one
	 * MovieLiveViewLink tag exists; otherwise the map is empty, and a parse error gives null.
	 */
	static Map parseLiveViewLinks(String responseString) {
		Map result = new HashMap();
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(responseString);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			Node node = doc.getElementsByTagName("LIST").item(0);

			Element link = (Element) node;
			NodeList links = link
					.getElementsByTagName("MovieLiveViewLink");
			if (links.getLength() > 0) {
				result.put(
						"MovieLiveViewLink",
						link.getElementsByTagName("MovieLiveViewLink").item(0)
								.getTextContent());
				result.put(
						"PhotoLiveViewLink",
						link.getElementsByTagName("PhotoLiveViewLink").item(0)
								.getTextContent());
			}

			return result;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Main reply parser, returning null for null input or XML that fails to parse. When any LIST
	 * element exists, only list-shaped data is read: Type-4 index/name pairs, ALLFile file
	 * entries, and SSID and PASSPHRASE. Otherwise each Function element is read, either as a
	 * Cmd-to-Status map when it holds several Cmd tags or as single Cmd, Status, Value and String
	 * fields.
	 */
	public static ParseResult parseResponse(String responseString) {
		ParseResult result = new ParseResult();

		if (responseString != null) {
			Document doc;
			NodeList itemList = null;
			NodeList optionList = null;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				StringReader sr = new StringReader(responseString);
				InputSource is = new InputSource(sr);

				doc = builder.parse(is);
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			itemList = doc.getElementsByTagName("Function");
			optionList = doc.getElementsByTagName("LIST");

			// Because this branch excludes the Function branch below, a reply holding both LIST
			// and Function tags never has its Function Status read.
			if (optionList.getLength() > 0) {
				for (int i = 0; i < optionList.getLength(); i++) {
					Node node = optionList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element optionListElement = (Element) node;
						NodeList options = optionListElement
								.getElementsByTagName("Name");
						// The loop runs over Name tags and uses the same position for Type and
						// Index, so the three tag lists must line up item for item.
						if (options.getLength() > 0) {
							// The two lists stay parallel, with position i in each describing one
							// item. Each LIST with Name tags replaces the lists set before it, so
							// with several such LISTs only the last one's items remain.
							ArrayList indexList = new ArrayList();
							ArrayList nameList = new ArrayList();

							for (int j = 0; j < options.getLength(); j++) {
								if (optionListElement
										.getElementsByTagName("Type").item(j)
										.getTextContent().equals("4")) {
									nameList.add(optionListElement
											.getElementsByTagName("Name")
											.item(j).getTextContent());
									indexList
											.add(optionListElement
													.getElementsByTagName(
															"Index").item(j)
													.getTextContent());
								}

							}
							result.setRecIndexList(indexList);
							result.setRecInfoList(nameList);

						}
						// One FileItem is built per NAME from the k-th FPATH, SIZE, TIMECODE and
						// TIME under the same LIST, so those tags must appear in the same count
						// and order. As with the name lists, a later LIST with ALLFile replaces
						// the earlier list.
						NodeList entries = optionListElement
								.getElementsByTagName("ALLFile");
						if (entries.getLength() > 0) {
							ArrayList entriesList = new ArrayList();
							NodeList options2 = optionListElement
									.getElementsByTagName("NAME");

							for (int k = 0; k < options2.getLength(); k++) {
								FileItem fi = new FileItem(
										optionListElement
												.getElementsByTagName("NAME")
												.item(k).getTextContent(),
										optionListElement
												.getElementsByTagName("FPATH")
												.item(k).getTextContent(),
										optionListElement
												.getElementsByTagName("SIZE")
												.item(k).getTextContent(),
										optionListElement
												.getElementsByTagName(
														"TIMECODE").item(k)
												.getTextContent(),
										optionListElement
												.getElementsByTagName("TIME")
												.item(k).getTextContent());

								entriesList.add(fi);
							}
							result.setFileItemList(entriesList);
						}

						// Only the first SSID under each LIST is read, and a later LIST overwrites
						// an earlier one.
						if (optionListElement.getElementsByTagName("SSID")
								.item(0) != null) {
							if (CameraClient.debugMode)
								Log.e("SSID", optionListElement
										.getElementsByTagName("SSID").item(0)
										.getTextContent());
							result.setSSID(optionListElement
									.getElementsByTagName("SSID").item(0)
									.getTextContent());

						}
						if (optionListElement.getElementsByTagName("PASSPHRASE")
								.item(0) != null) {
							if (CameraClient.debugMode)
								Log.e("PASSPHRASE",
										optionListElement
												.getElementsByTagName(
														"PASSPHRASE").item(0)
												.getTextContent());
							result.setPASSPHRASE(optionListElement
									.getElementsByTagName("PASSPHRASE").item(0)
									.getTextContent());

						}

					}
					
				}
			}else {
				// Any exception in this branch, runtime ones included, turns the whole result into
				// null.
				try {
					for (int i = 0; i < itemList.getLength(); i++) {
						Node node = itemList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element itemListElement = (Element) node;
							NodeList cmdList = itemListElement
									.getElementsByTagName("Cmd");
							if (CameraClient.debugMode)
								Log.e("cmdList length",
										cmdList.getLength() + "");
							// With several Cmd tags, the j-th Cmd text maps to the j-th Status
							// text, and a repeated Cmd keeps the last Status. Example: Cmd a with
							// Status 0 and Cmd b with Status 3 give {a=0, b=3}. The single-field
							// setters below are not called in this mode.
							if (cmdList.getLength() > 1) {
								Map deviceStatusMap = new HashMap();
								for (int j = 0; j < cmdList.getLength(); j++) {
									deviceStatusMap.put(itemListElement
											.getElementsByTagName("Cmd").item(j)
											.getTextContent(),
											itemListElement
													.getElementsByTagName(
															"Status").item(j)
													.getTextContent());
								}
								result.setDeviceStatusMap(deviceStatusMap);
							} else {
								// With one Cmd, each of Cmd, Status, Value and String is copied
								// only if present, so a missing tag leaves that field as it was.
								// When there are several Function elements, later ones overwrite
								// fields set by earlier ones.
								if (itemListElement.getElementsByTagName("Cmd")
										.item(0) != null) {
									if (CameraClient.debugMode)
										Log.e("Cmd", itemListElement
												.getElementsByTagName("Cmd")
												.item(0).getTextContent());
									result.setCmd(itemListElement
											.getElementsByTagName("Cmd").item(0)
											.getTextContent());
								}
								if (itemListElement
										.getElementsByTagName("Status").item(0) != null) {
									if (CameraClient.debugMode)
										Log.e("Status", itemListElement
												.getElementsByTagName("Status")
												.item(0).getTextContent());
									result.setStatus(itemListElement
											.getElementsByTagName("Status")
											.item(0).getTextContent());
								}
								if (itemListElement
										.getElementsByTagName("Value").item(0) != null) {
									if (CameraClient.debugMode)
										Log.e("Value", itemListElement
												.getElementsByTagName("Value")
												.item(0).getTextContent());
									result.setValue(itemListElement
											.getElementsByTagName("Value")
											.item(0).getTextContent());
								}
								if (itemListElement
										.getElementsByTagName("String").item(0) != null) {
									if (CameraClient.debugMode)
										Log.e("String",itemListElement
												.getElementsByTagName("String")
												.item(0).getTextContent());
									result.setString(itemListElement
											.getElementsByTagName("String")
											.item(0).getTextContent());
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}

		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Same field extraction as the single-Cmd part of parseResponse, but without LIST handling or
	 * the Cmd-to-Status map. Only the checked parser exceptions are caught, turning the result
	 * into null, and null input also gives null.
	 */
	protected static ParseResult parseFunctionResult(String responseString) {
		ParseResult result = new ParseResult();

		if (responseString != null) {
			try {
				Document doc;
				NodeList itemList = null;

				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				StringReader sr = new StringReader(responseString);
				InputSource is = new InputSource(sr);

				doc = builder.parse(is);
				itemList = doc.getElementsByTagName("Function");

				for (int i = 0; i < itemList.getLength(); i++) {
					Node node = itemList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element itemListElement = (Element) node;
						if (itemListElement.getElementsByTagName("Cmd")
								.item(0) != null) {
							result.setCmd(itemListElement
									.getElementsByTagName("Cmd").item(0)
									.getTextContent());
						}
						if (itemListElement.getElementsByTagName("Status")
								.item(0) != null) {
							result.setStatus(itemListElement
									.getElementsByTagName("Status").item(0)
									.getTextContent());
						}
						if (itemListElement.getElementsByTagName("Value")
								.item(0) != null) {
							result.setValue(itemListElement
									.getElementsByTagName("Value").item(0)
									.getTextContent());
						}
						if (itemListElement.getElementsByTagName("String")
								.item(0) != null) {
							result.setString(itemListElement
									.getElementsByTagName("String").item(0)
									.getTextContent());
						}

					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				result = null;
			} catch (SAXException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Joins Par1 and "&" plus Par2 from every Function element into one string. Example: Par1 a=1
	 * and Par2 b=2 give "a=1&b=2"; Par2 alone gives "&b=2"; two Function elements are joined with
	 * no separator, as in "a=1&b=2c=3". No Par tags give "", and null input or a parse error gives
	 * null.
	 */
	protected static String buildParamString(String responseString) {
		String result = "";
		Document doc;
		NodeList itemList = null;

		if (responseString != null) {
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;

				builder = builderFactory.newDocumentBuilder();

				StringReader sr = new StringReader(responseString);
				InputSource is = new InputSource(sr);

				doc = builder.parse(is);
				itemList = doc.getElementsByTagName("Function");

				for (int i = 0; i < itemList.getLength(); i++) {
					Node node = itemList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element itemListElement = (Element) node;
						if (itemListElement.getElementsByTagName("Par1")
								.item(0) != null)
							result += itemListElement
									.getElementsByTagName("Par1").item(0)
									.getTextContent();
						if (itemListElement.getElementsByTagName("Par2")
								.item(0) != null)
							result += "&"
									+ itemListElement
											.getElementsByTagName("Par2")
											.item(0).getTextContent();

					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				result = null;
			} catch (SAXException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Starts at most one listener thread. The flag is set before the thread starts, so a repeat
	 * call returns at once, and it is cleared again on connect failure or an unparsed message so
	 * that a later call can start a new thread.
	 */
	public static void startHeartbeat() {
		if (isListen == false) {
			Log.e("qqq", "isListen == false");
			isListen = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each read takes at most 1024 bytes, so a longer message arrives in pieces
					// that are parsed one at a time.
					byte[] buf = new byte[1024];
					try {
						// Connects to port 3333 on the device address; on failure the handler gets
						// the String notice and the flag is cleared so startHeartbeat can try
						// again.
						setHbSocket(new Socket(Util.getDeciceIP(), 3333));
					} catch (IOException e1) {
						if (getHandler() != null) {
							Message m = getHandler().obtainMessage(1,
									"qwer HB init fail");
							getHandler().sendMessage(m);
						}
						e1.printStackTrace();
						isListen = false;
						return;
					}
					try {
						// A 20-byte send buffer is only a hint to the socket; the heartbeat write
						// in sendHeartbeat is 14 bytes.
						getHbSocket().setSendBufferSize(20);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					InputStream is = null;
					try {
						is = getHbSocket().getInputStream();

						// Polls available() with no sleep between checks. The loop ends when
						// stopHeartbeat clears the flag, when a message yields no Status, or on an
						// IOException. With no handler set, received bytes are read and dropped
						// and listening continues.
						while (isListening()) {
							if (is.available() > 0) {
								int n = is.read(buf);
								// Bytes are decoded with the platform default charset.
								String result = new String(buf, 0, n);
								Log.e("asdf", result);
								Handler h = getHandler();
								if (h != null) {
									// A message containing the exact word AutoTest is reduced to
									// the parameter string from buildParamString and sent on.
									// Anything else must parse to a Status, which is then sent as
									// the message obj.
									if (Util.isContainExactWord(result, "AutoTest")) {
										String nextParamString = buildParamString(result);
										Message m = h.obtainMessage(
												1, nextParamString);
										h.sendMessage(m);
										continue;
									} else {
										ParseResult pr = parseResponse(result);
										// Example: a reply with one Function holding Status 0
										// sends "0" to the handler. A reply that parseResponse
										// rejects, or one that gives no Status, ends listening.
										if (pr != null && pr.getStatus() != null) {
											Message m = h.obtainMessage(
													1, pr.getStatus());
											h.sendMessage(m);
											continue;
										} else {
											// Clearing the flag before leaving lets a later
											// startHeartbeat call open a fresh connection.
											isListen = false;
											break;
										}
									}
								}
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Runs however the loop ended. All teardown steps share one try, so an
					// IOException at any step skips the steps after it.
					try {
						is = getHbSocket().getInputStream();
						OutputStream os = getHbSocket().getOutputStream();
						getHbSocket().shutdownInput();
						getHbSocket().shutdownOutput();
						is.close();
						os.close();
						getHbSocket().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.e("qqq", getHbSocket().isClosed() + " asdf");

				}
			}).start();
		}
	}

	/**
	 * Writes the fixed ASCII text to the heartbeat socket on the caller's thread, so
	 * startHeartbeat must already have connected. A failed write calls hbModel.onHBReturn, which
	 * needs setHbModel to have run first.
	 */
	public static void sendHeartbeat() {
		try {
			Log.e("asdf", "send SockectHB");
			OutputStream os = hbSocket.getOutputStream();
			String writeString = "send SockectHB";
			os.write(writeString.getBytes());
			os.flush();
		} catch (IOException ioe) {
			hbModel.onHBReturn();
			ioe.printStackTrace();
		}
	}

	/**
	 * Only clears the flag. The listener thread sees it on its next loop check and closes the
	 * socket itself, and this method does not wait for that.
	 */
	public static void stopHeartbeat() {
		isListen = false;
	}

	/**
	 * Notices go to whichever handler is set at the moment of sending, since fetchUrl and the
	 * heartbeat thread read the field each time.
	 */
	protected static void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * After this, timeout and heartbeat notices are dropped until a new handler is set.
	 */
	protected static void clearHandler() {
		handler = null;
	}

	/**
	 * Sends cmd=1001 and returns the NAME, FPATH and FREEPICNUM map. Status is not checked; the
	 * result counts as valid only when a NAME came back, and null is returned otherwise.
	 */
	protected static Map takePhoto() {
		Map result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001");
		if (responseString == null) {
			return null;
		}

		result = parseFunctionInfo(responseString);
		if (result == null || result.get("NAME") == null) {
			result = null;
		}
		return result;
	}

	/**
	 * Integer.valueOf turns the index into its plain decimal form, so "03" is sent as par=3, and a
	 * non-numeric index throws NumberFormatException before any request goes out.
	 */
	protected static String setPhotoSize(String index) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par="
				+ Integer.valueOf(index));

		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		// Putting the literal first means a null Status just fails the comparison.
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the Value text on Status "0", and null otherwise or on no reply.
	 */
	protected static String getMaxPhotoNum() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * Same pattern as setPhotoSize with cmd=2001: the index is parsed as an integer and the
	 * success string is returned only on Status "0".
	 */
	protected static String setRecording(String index) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par="
				+ Integer.valueOf(index));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * The request is bracketed by toggleSetting2015(false) and toggleSetting2015(true), and both
	 * results are ignored. The closing call is sent before the null check, so it goes out even
	 * when the main request got no reply.
	 */
	protected static String setMovieRecordSize(String index) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par="
				+ Integer.valueOf(index));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Same bracketed pattern as setMovieRecordSize, using cmd=2003 with an integer-parsed index.
	 */
	protected static String setMovieCyclicRec(String index) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2003&par="
				+ Integer.valueOf(index));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Sends par=1 when on and par=0 otherwise, each wrapped in the same toggleSetting2015 bracket
	 * as the other movie setters.
	 */
	protected static String setMovieWDR(boolean on) {
		String result = null;
		String responseString;

		if (!on) {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=0");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus()))
				result = successResult;

		} else {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=1");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus())) {
				toggleSetting2015(true);
				result = successResult;
			}

		}

		return result;
	}

	/**
	 * Unlike most movie setters, this one is not bracketed by toggleSetting2015; the key must be
	 * numeric.
	 */
	protected static String setMovieEV(String key) {
		String result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005&par="
				+ Integer.valueOf(key));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Same on/off shape as setMovieWDR, using cmd=2006.
	 */
	protected static String setMovieMotionDet(boolean on) {
		String result = null;
		String responseString;

		if (!on) {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=0");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus()))
				result = successResult;

		} else {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=1");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus())) {
				toggleSetting2015(true);
				result = successResult;
			}

		}

		return result;
	}

	/**
	 * Same on/off shape as setMovieWDR, using cmd=2007.
	 */
	protected static String setMovieAudio(boolean on) {
		String result = null;
		String responseString;

		if (!on) {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus()))
				result = successResult;

		} else {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus())) {
				toggleSetting2015(true);
				result = successResult;
			}

		}

		return result;
	}

	/**
	 * Same on/off shape as setMovieWDR, using cmd=2008.
	 */
	protected static String setMovieDTOSD(boolean on) {
		String result = null;
		String responseString;

		if (!on) {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=0");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus()))
				result = successResult;

		} else {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=1");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus())) {
				toggleSetting2015(true);
				result = successResult;
			}

		}

		return result;
	}

	/**
	 * Returns the Value text of the cmd=2009 reply on Status "0".
	 */
	protected static String getMaxRecSec() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * Bracketed by toggleSetting2015 like setMovieRecordSize, with an integer-parsed key.
	 */
	protected static String setMovieGSensorSens(String key) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2011&par="
				+ Integer.valueOf(key));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Same on/off shape as setMovieWDR, using cmd=2012.
	 */
	protected static String setMovieRecOnConnect(boolean on) {
		String result = null;
		String responseString;

		if (!on) {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=0");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus()))
				result = successResult;

		} else {

			toggleSetting2015(false);

			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=1");
			toggleSetting2015(true);
			if (responseString == null) {
				return null;
			}
			ParseResult pr = parseResponse(responseString);

			if (pr != null && "0".equals(pr.getStatus())) {
				toggleSetting2015(true);
				result = successResult;
			}

		}

		return result;
	}

	/**
	 * Sends cmd=2015 with par=1 when on and par=0 otherwise. Many setters call it around their own
	 * request and ignore its result, so a failure here does not stop them.
	 */
	protected static String toggleSetting2015(boolean on) {
		String result = null;
		String responseString;

		if (!on) {
			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0");
		} else {
			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1");
		}

		if (responseString == null) {
			return null;
		}

		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Sends cmd=2017 with no parameter and returns the success string only on Status "0".
	 */
	protected static String takePictureOnRecord() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the Value text of the cmd=2016 reply on Status "0".
	 */
	protected static String getRecTime() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * Maps a mode index (0-3) to the poll interval: 60, 2, 1 or 0.
	 * @param mode
	 */
	public static void setPollIntervalMode(int mode) {
		switch (mode) {
		case 0:
			pollInterval = 60;
			break;
		case 1:
			pollInterval = 2;
			break;
		case 2:
			pollInterval = 1;
			break;
		case 3:
			pollInterval = 0;
			break;
		// Any other mode, such as 7 or -1, leaves the current interval unchanged.
		default:
			break;
		}
	}

	/**
	 * The reply is parsed only if it contains the exact word MovieLiveViewLink, and null is
	 * returned otherwise. Status is not checked.
	 */
	protected static Map getMovieLiveViewLinks() {
		Map result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019");
		if (responseString == null) {
			return null;
		}
		if (Util.isContainExactWord(responseString,"MovieLiveViewLink")) {

			result = parseLiveViewLinks(responseString);
		}
		return result;
	}

	/**
	 * The int is appended as is, so no parsing step can throw here.
	 */
	protected static String changeMode(int command) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par="
				+ command);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the raw XML without parsing it, or null when there is no reply.
	 */
	protected static String queryStatus() {
		return fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3002");
	}

	/**
	 * Uri.encode escapes characters such as spaces and & so they cannot split the query. On
	 * success the settings are saved first and Wi-Fi reconnect is sent second; both results are
	 * ignored, so success is returned even if they fail.
	 */
	protected static String setSsid(String ssid) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str="
				+ Uri.encode(ssid));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus())) {
			saveAllSettings();
			reconnectWifi();
			result = successResult;
		}
		return result;
	}

	/**
	 * Same as setSsid except that only reconnectWifi follows success, with no saveAllSettings
	 * call.
	 */
	protected static String setPassword(String password) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str="
				+ Uri.encode(password));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus())) {
			reconnectWifi();
			result = successResult;
		}
		return result;
	}

	/**
	 * Each part is encoded separately and joined with hyphens, so the device receives
	 * year-month-day in one str parameter.
	 */
	protected static String setDate(String year, String month, String day) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str="
				+ Uri.encode(year) + "-" + Uri.encode(month) + "-" + Uri.encode(day));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Joined with hyphens like setDate, not colons, into one str parameter.
	 */
	protected static String setTime(String hour, String minute, String second) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str="
				+ Uri.encode(hour) + "-" + Uri.encode(minute) + "-" + Uri.encode(second));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Bracketed by toggleSetting2015, and the value must parse as an integer.
	 */
	protected static String setPowerOffTime(String value) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3007&par="
				+ Integer.valueOf(value));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Bracketed by toggleSetting2015, and the value must parse as an integer.
	 */
	protected static String setLanguage(String value) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3008&par="
				+ Integer.valueOf(value));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Bracketed by toggleSetting2015, and the value must parse as an integer.
	 */
	protected static String setTvFormat(String value) {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3009&par="
				+ Integer.valueOf(value));
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * The value is URI-encoded rather than parsed as an integer, so any string is sent.
	 */
	protected static String formatStorage(String value) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3010&par="
				+ Uri.encode(value));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Sends cmd=3011 with no parameter, bracketed by toggleSetting2015 like the other setters.
	 */
	protected static String resetSystem() {
		String result = null;

		toggleSetting2015(false);

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3011");
		toggleSetting2015(true);
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the String field, not Value, on Status "0".
	 */
	protected static String getFirmwareVersion() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getString();

		return result;
	}

	/**
	 * Sends cmd=3013 and returns the success string only on Status "0".
	 */
	protected static String updateFirmware() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Status is not checked; the map returned is whatever parseResponse stored from a reply with
	 * several Cmd tags.
	 */
	protected static Map getDeviceStatusMap() {
		Map result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null)
			result = pr.getDeviceStatusMap();
		return result;
	}

	/**
	 * Returns the whole ParseResult, so file entries come from ALLFile data inside a LIST element;
	 * null means no reply or unparseable XML.
	 */
	protected static ParseResult getFileList() {
		ParseResult result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");
		if (responseString == null) {
			return null;
		}
		result = parseResponse(responseString);

		return result;
	}

	/**
	 * Lets callers compare wrapper results with the success marker without reading the field.
	 */
	protected static String getSuccessText() {
		return successResult;
	}

	/**
	 * Returns the Value text of the cmd=3017 reply on Status "0".
	 */
	protected static String getDiskSpace() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3017");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * The reply is discarded, but a timeout still posts the -1001 message to the handler.
	 */
	protected static void reconnectWifi() {
		fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018");
	}

	/**
	 * Returns the Value text of the cmd=3019 reply on Status "0".
	 */
	protected static String getBatteryStatus() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3019");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * Returns the success string only on Status "0"; setSsid calls it and ignores the result.
	 */
	protected static String saveAllSettings() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3021");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns Value whenever the reply parses, without checking Status.
	 */
	protected static String getTvOutCapability() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3022");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null)
			result = pr.getValue();

		return result;
	}

	/**
	 * Sends cmd=3023 and returns the success string only on Status "0".
	 */
	protected static String removeLastWifi() {
		String result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3023");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the Value text of the cmd=3024 reply on Status "0".
	 */
	protected static String getCardStatus() {
		String result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * Returns the String field of the cmd=3026 reply on Status "0".
	 */
	protected static String getFirmwareUploadUrl() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getString();

		return result;
	}

	/**
	 * Builds a map under the keys "ssid" and "passphrase" from the first SSID and PASSPHRASE read
	 * inside LIST elements. Status is not checked; null means no reply or unparseable XML.
	 */
	protected static Map getWifiSettings() {
		Map result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr == null) {
			return null;
		}
		result = new HashMap();
		result.put("ssid", pr.getSSID());
		result.put("passphrase", pr.getPASSPHRASE());

		return result;
	}

	/**
	 * The returned ParseResult carries the parallel Type-4 index and name lists built in the LIST
	 * branch of parseResponse.
	 */
	protected static ParseResult getRecSizeList() {
		ParseResult result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030");
		if (responseString == null) {
			return null;
		}
		result = parseResponse(responseString);

		return result;
	}

	/**
	 * Builds a map from each Cmd text to a TreeMap of menu Index to Id. The i-th Item element is
	 * paired with the i-th Cmd anywhere in the document, so Items and Cmds must appear in the same
	 * order and count. Parser errors give null.
	 */
	protected static TreeMap getMenuTree() {
		TreeMap result = null;
		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344");

		if (responseString == null) {
			return null;
		}
		result = new TreeMap();
		try{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		StringReader sr = new StringReader(responseString);
		InputSource is = new InputSource(sr);
		Document doc = db.parse(is);

		NodeList optionList = doc.getElementsByTagName("Item");

		if (optionList.getLength() > 0) {
			for (int i = 0; i < optionList.getLength(); i++) {
				TreeMap tm = new TreeMap();
				Node node = optionList.item(i);
				Element optionListElement = (Element) node;
				NodeList options = optionListElement.getElementsByTagName("MenuList");

				if (options.getLength() > 0) {

					for (int j = 0; j < options.getLength(); j++) {

						Node node1 = options.item(j);
						Element optionListElement1 = (Element) node1;
						NodeList options1 = optionListElement1.getElementsByTagName("Option");
						if (options1.getLength() > 0) {
							for (int k = 0; k < options1.getLength(); k++) {

								// Indexes below 10 get a leading zero, so "9" becomes "09" and
								// sorts before "10" in the String-keyed TreeMap, keeping numeric
								// order for 0 to 99.
								if (Integer.valueOf(optionListElement1.getElementsByTagName("Index").item(k)
										.getTextContent()) >= 10) {
									tm.put(optionListElement1.getElementsByTagName("Index").item(k)
											.getTextContent(),
											optionListElement1.getElementsByTagName("Id").item(k).getTextContent());
								} else {
									tm.put("0"
											+ optionListElement1.getElementsByTagName("Index").item(k)
													.getTextContent(),
											optionListElement1.getElementsByTagName("Id").item(k).getTextContent());
								}

							}
						}
					}
				}
				// The same Cmd key seen twice keeps the menu from the later Item.
				result.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), tm);
			}
		}
		return result;
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		} catch (SAXException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		result = null;
		return result;
	}

	/**
	 * Each part is encoded separately, and Uri.encode also escapes ':' inside them, so the single
	 * colon between SSID and password stays the only separator.
	 */
	protected static String sendHotspotSsidPassword(String ssid, String password) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3032&str="
				+ Uri.encode(ssid) + ":" + Uri.encode(password));

		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Sends par=1 when on and par=0 otherwise, without the toggleSetting2015 bracket.
	 */
	protected static String setStationMode(boolean on) {
		String result = null;
		String responseString;

		if (on) {
			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3033&par=1");
		} else {
			responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3033&par=0");
		}

		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);

		if (pr != null && "0".equals(pr.getStatus())) {

			result = successResult;

		}

		return result;
	}

	/**
	 * Sends cmd=3035 and returns the success string only on Status "0".
	 */
	protected static String openAppSession() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3035");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns only the success marker on Status "0", not any value from the reply.
	 */
	protected static String getSetting3036() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3036");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Returns the Value text of the cmd=3037 reply on Status "0".
	 */
	protected static String getMode() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3037");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getValue();

		return result;
	}

	/**
	 * '/' and ':' are left unescaped so the path keeps its separators, while other reserved
	 * characters and spaces are percent-encoded.
	 */
	protected static String deleteFile(String filePath) {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str="
				+ Uri.encode(filePath, "/:"));
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * Sends cmd=4004 and returns the success string only on Status "0".
	 */
	protected static String deleteAllFiles() {
		String result = null;

		String responseString = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4004");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = successResult;

		return result;
	}

	/**
	 * fileUrl is a full file address, and the query is appended directly to it; the String field
	 * of the reply is returned on Status "0".
	 */
	protected static String getFileInfo(String fileUrl) {
		String result = null;

		String responseString = fetchUrl(fileUrl + "?custom=1&cmd=4005");
		if (responseString == null) {
			return null;
		}
		ParseResult pr = parseResponse(responseString);
		if (pr != null && "0".equals(pr.getStatus()))
			result = pr.getString();

		return result;
	}

	/**
	 * Uses HttpURLConnection with its default timeouts and decodes the body only on HTTP 200. It
	 * returns null on any other code, on an error, or when BitmapFactory cannot decode the data.
	 */
	protected static Bitmap fetchScreenImage(String urlString) {

		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();

				if (con.getResponseCode() == 200) {

					InputStream inputStream = con.getInputStream();

					if (inputStream != null)

						bitmap = BitmapFactory.decodeStream(inputStream);
				}
			} catch (Exception ex) {
				con.disconnect();
				Log.e("getThumbnailImageFromURL", "Error downloading image from "
						+ urlString);
			}
		} catch (Throwable t) {
			// failures while handling the error are ignored
		}
		
		// Disconnecting releases the connection on every path where one was opened.
		if (con !=null) {
			con.disconnect();
		}
		return bitmap;

	}

	/**
	 * The folder check runs on the caller's thread and completes before FolderSyncTask starts on
	 * its own thread.
	 */
	public static void initLocalFolder( ) {
		Util.checkLocalFolder();
		new Thread(new FolderSyncTask()).start();
	}
	
	/**
	 * Appends cmd=4001 to the file address and decodes the body with no timeouts set. The
	 * connection manager is shut down only after decoding, because shutting it down releases the
	 * connection the stream reads from.
	 */
	protected static Bitmap fetchThumbnail(String fileUrl) {
		Bitmap bitmap = null;

		HttpGet httpget = new HttpGet(fileUrl + "?custom=1&cmd=4001");
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			InputStream inputStream = entity.getContent();

			if (inputStream != null)
				bitmap = BitmapFactory.decodeStream(inputStream);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return bitmap;
	}
	
	/**
	 * Must be called before a heartbeat write can fail, since sendHeartbeat calls this model on
	 * failure.
	 */
	public static void setHbModel (SocketHBModel model) {
		hbModel = model;
	}
	
	/**
	 * Called from the heartbeat thread after its connection succeeds.
	 */
	static void setHbSocket(Socket hbSocket) {
		CameraClient.hbSocket = hbSocket;
	}
	
	/**
	 * The heartbeat thread reads the handler through this on each message, so a handler set or
	 * cleared meanwhile takes effect at once.
	 */
	static Handler getHandler() {
		return handler;
	}
	
	static Socket getHbSocket() {
		return hbSocket;
	}
	
	/**
	 * Read by the heartbeat loop on every pass to decide whether to keep polling.
	 */
	static boolean isListening() {
		return isListen;

	}
	
	/**
	 * Returns the interval chosen by setPollIntervalMode, or 1 if no mode has been set.
	 */
	static int getPollInterval() {
		return pollInterval;
	}
	
		/**
		 * Stores an int that this class only returns through getStateValue.
		 */
		static void setStateValue(int value) {
		     currentState = value;
	}
	
		static int getStateValue() {
		return currentState;
	}
}
