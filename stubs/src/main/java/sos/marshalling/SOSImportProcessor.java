package sos.marshalling;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sos.connection.SOSConnectionFileProcessor;

/**
 * Stand-in for the settings import tool of the product that the installer installs, which can't
 * be had here. main(settings file, folder, file name, flag) inserts the rows of the XML file into
 * the database that the settings file names (see SOSConnectionFileProcessor): each child of the
 * root element is a row of the table it is named after, its attributes are the columns. It prints
 * "[info] ..." when done, "[error] message" (on stderr too) with exit code 1 on a failure.
 */
public class SOSImportProcessor {

	public static void main(String[] args) {
		try {
			File file = new File(args[1], args[2]);
			Node row = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getFirstChild();
			int rows = 0;
			try (Connection connection = SOSConnectionFileProcessor.connect(new File(args[0]))) {
				for (; row != null; row = row.getNextSibling()) {
					if (row.getNodeType() != Node.ELEMENT_NODE) continue;
					NamedNodeMap columns = row.getAttributes();
					String names = "";
					String values = "";
					for (int i = 0; i < columns.getLength(); i++) {
						names += (i > 0 ? ", " : "") + columns.item(i).getNodeName();
						values += (i > 0 ? ", " : "") + "?";
					}
					try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + row.getNodeName() + " (" + names + ") VALUES (" + values + ")")) {
						for (int i = 0; i < columns.getLength(); i++) insert.setString(i + 1, columns.item(i).getNodeValue());
						insert.executeUpdate();
					}
					rows++;
				}
			}
			System.out.println("[info] " + rows + " row(s) imported: " + file);
		} catch (Exception e) {
			SOSConnectionFileProcessor.fail(e);
		}
	}
}
