package fr.sd.prog;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Data file of a video, <fileName>.xml in the data folder. Its pathVideo element gives where the
 * video lies on this computer.
 */
public class XmlData {
	private String pathVideo = "";

	public XmlData(String repData, String fileName) {
		File file = new File(repData, fileName + ".xml");
		if (file.exists()) {
			try {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("pathVideo");
				if (nodes.getLength() > 0) pathVideo = nodes.item(0).getTextContent().trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPathVideo() {
		return pathVideo;
	}
}
