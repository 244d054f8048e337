package com.dravanix.xuehanzi.app.a;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the version map, an XML document whose root holds one element a key (cfgversion,
 * resversion, description), into a map from each tag to its text.
 */
public class CfgParser {
	public HashMap parse(InputStream in) throws Exception {
		HashMap map = new HashMap();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				map.put(childNode.getNodeName(), childNode.getTextContent());
			}
		}
		return map;
	}
}
