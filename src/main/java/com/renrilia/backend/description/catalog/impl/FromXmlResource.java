/*
 * Builds a service catalog tree from an XML document that the settings' ResourceFactory loads from
 * the "src" location. configure calls loadXmlResource and, when that yields a document, walks it
 * from the document element into root. scan and scanElement recurse through nested catalog
 * elements, turning each named one into a child node and each service element into a
 * ServiceDescription on the current node.
 */
package com.renrilia.backend.description.catalog.impl;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.IOTools;
import com.renrilia.util.Routine;
import com.renrilia.util.XmlTools;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从文件资源管理器中获取目录数据
 */
public class FromXmlResource extends ServantCatalog.Abstract {

	@Override
	public void configure(Properties p) {
		super.configure(p);
		
		String src = PropertiesConstants.getString(p, "src", "");
		// Without a "src" setting, nothing is loaded and the tree keeps only what the superclass
		// built.
		if(StringUtils.isNotEmpty(src)){
			Routine.run(this.getLogActivity(), ()->{
				Document doc = loadXmlResource(src);
				// A null document means loading failed and the failure was already logged, so the
				// scan is skipped.
				if(doc != null){
					LOG.info("{} Load service from :{}",this.getLogActivity(),src);
					this.scan(doc.getDocumentElement(), this.root, p);
				}
			});
		}
	}
	
	/**
	 * These overridable names decide which tags open a sub-catalog, which attribute names it, and
	 * which tags describe a service.
	 */
	protected String getCatalogTagName() {
		return "catalog";
	}
	protected String getCatalogAttrName() {
		return "name";
	}
	
	protected String getServiceTagName() {
		return "service";
	}
	
	protected void scan(Element home,ServantCatalogNode node,Properties props) {
		NodeList children = home.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node n = children.item(i);
			// Only element children are examined. Whitespace text and comments between tags are
			// skipped.
			if(n.getNodeType() == Node.ELEMENT_NODE){
				this.scanElement((Element)n, node,props);
			}
		}
	}
	
	protected void scanElement(Element e,ServantCatalogNode node,Properties props) {
		String tag = e.getNodeName();

		if (tag.equals(this.getCatalogTagName())) {
			String name = e.getAttribute(this.getCatalogAttrName());
			// A catalog element without a name is skipped along with its contents. Any other
			// unknown tag is ignored.
			if (StringUtils.isNotEmpty(name)) {
				ServantCatalogNode child = this.newCatalogNode(name, node);
				this.scan(e, child,props);
			}
		} else if (tag.equals(this.getServiceTagName())) {
			ServiceDescription sd = this.toServiceDescription(e, node.getPath(),props);
			if(sd !=null )node.add(sd);
		}
	}
	/**
	 * The null arguments are passed as they stand to ResourceFactory.load. Any failure in loading
	 * or parsing is logged and turned into a null return, and the stream is closed in every case.
	 */
	protected static Document loadXmlResource(String src) {
		ResourceFactory rf = Settings.getResourceFactory();
		InputStream in = null;
		try {
			in = rf.load(src, null, null);
			return XmlTools.loadFromInputStream(in);
		}catch(Exception ex) {
			LOG.error("Error occurs when load xml file,source={}",src,ex);
			return null;
		}finally {
			IOTools.closeStream(in);
		}
		
	}
}
