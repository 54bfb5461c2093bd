package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XmlReaderTest {
	private static XmlReader open(String xml) throws Exception {
		XmlReader r = new XmlReader();
		r.open(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
		return r;
	}

	@Test
	public void nextGivesOnlyStartAndEndTagsAndThrowsAtTheEnd() throws Exception {
		XmlReader r = open("<?xml version=\"1.0\"?><!DOCTYPE nh [<!ELEMENT nh ANY>]><nh>text<!-- c --><a/>"
				+ "<![CDATA[<x>]]><?pi x?><b k='v'/></nh>");
		assertEquals(2, r.next());
		assertEquals("nh", r.tagName);
		assertEquals(2, r.next());
		assertEquals("a", r.tagName);
		assertEquals(3, r.next());
		assertEquals(2, r.next());
		assertEquals("b", r.tagName);
		assertEquals("v", r.attributeValue(0));
		assertEquals(3, r.next());
		assertEquals(3, r.next());
		assertEquals("nh", r.tagName);
		try {
			r.next();
			fail("no exception at the end of the document");
		} catch (Exception expected) {
		}
	}

	@Test
	public void attributesAreDecodedAndNullOutOfRange() throws Exception {
		XmlReader r = open("<item title=\"A &amp; B &#65;&#x42;\" link='act=x&amp;k=&quot;v&quot;'>t</item>");
		r.next();
		assertEquals(2, r.attributeCount);
		assertEquals("title", r.attributeName(0));
		assertEquals("A & B AB", r.attributeValue(0));
		assertEquals("act=x&k=\"v\"", r.attributeValue(1));
		assertNull(r.attributeName(2));
		assertNull(r.attributeValue(2));
	}

	@Test
	public void readTextKeepsNestedMarkupAndCdataAndConsumesTheEndTag() throws Exception {
		XmlReader r = open("<body><data>a &lt; b <b>bold</b><br/> <![CDATA[<tr><td>x</td></tr>]]></data><next/></body>");
		r.next();
		r.next();
		assertEquals("a < b <b>bold</b><br/> <tr><td>x</td></tr>", r.readText());
		assertEquals(2, r.next());
		assertEquals("next", r.tagName);
		assertEquals("", r.readText());
		assertEquals(3, r.next());
		assertEquals("body", r.tagName);
	}

	@Test
	public void skipPassesOverTheWholeSubtree() throws Exception {
		XmlReader r = open("<body><img src=\"x\"><a><b/></a>t</img><item uid=\"1\"/></body>");
		r.next();
		r.next();
		r.skip();
		assertEquals(2, r.next());
		assertEquals("item", r.tagName);
		assertEquals("1", r.attributeValue(0));
	}
}
