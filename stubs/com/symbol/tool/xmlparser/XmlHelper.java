/*
 * Stand-in for the maker's XML helper library, which can't be had here: a working replacement,
 * written from its callers, that parses provisioning documents with the JDK's DOM. A document's
 * top characteristics are its root when that is a characteristic, else the root's characteristic
 * children.
 */
package com.symbol.tool.xmlparser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XmlHelper {

	/** Reads a file; the document's text is null when the file is missing or unreadable. */
	public static XmlDoc getXmlDocByFilepath(String filePath) {
		try {
			return new XmlDoc(new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new XmlDoc(null);
		}
	}

	/** The types of the document's top characteristics, in document order. */
	public static String[] getCharacteristicTypes(XmlDoc doc) {
		Element root = root(doc);
		if (root != null && isCharacteristic(root))
			return types(Collections.singletonList(root));
		return types(characteristics(root));
	}

	/** The types of the characteristics one level inside the first characteristic of that type. */
	public static String[] getInnerCharTypesOneLvl(XmlDoc doc, String type) {
		return types(characteristics(find(doc, type)));
	}

	/**
	 * The characteristics one level inside the first characteristic of that type, each as a
	 * document of its own, in the order of getInnerCharTypesOneLvl.
	 */
	public static XmlDoc[] getXmlDocForInnerCharacteristics(XmlDoc doc, String type) {
		List<Element> inner = characteristics(find(doc, type));
		XmlDoc[] docs = new XmlDoc[inner.size()];
		for (int i = 0; i < docs.length; i++)
			docs[i] = new XmlDoc(text(inner.get(i)));
		return docs;
	}

	/** The value of the first parm of that name anywhere in the document, or null. */
	public static String getParmValue(XmlDoc doc, String name) {
		Element root = root(doc);
		if (root == null)
			return null;
		NodeList parms = root.getElementsByTagName("parm");
		for (int i = 0; i < parms.getLength(); i++) {
			Element parm = (Element) parms.item(i);
			if (name.equals(parm.getAttribute("name")))
				return parm.getAttribute("value");
		}
		return null;
	}

	private static Element root(XmlDoc doc) {
		if (doc == null || doc.toString() == null)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(doc.toString()))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isCharacteristic(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE && "characteristic".equals(node.getNodeName());
	}

	/** The first characteristic of that type: the root or one inside it, in document order. */
	private static Element find(XmlDoc doc, String type) {
		Element root = root(doc);
		if (root == null || (isCharacteristic(root) && type.equals(root.getAttribute("type"))))
			return root;
		NodeList all = root.getElementsByTagName("characteristic");
		for (int i = 0; i < all.getLength(); i++) {
			if (type.equals(((Element) all.item(i)).getAttribute("type")))
				return (Element) all.item(i);
		}
		return null;
	}

	private static List<Element> characteristics(Element parent) {
		List<Element> children = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (isCharacteristic(n))
					children.add((Element) n);
			}
		}
		return children;
	}

	private static String[] types(List<Element> characteristics) {
		String[] types = new String[characteristics.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = characteristics.get(i).getAttribute("type");
		return types;
	}

	private static String text(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
