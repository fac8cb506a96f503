/*
 * Builds the service catalog tree from XML that sits inside the catalog's own configuration
 * element rather than in separate files. configure wraps the element as Properties over the parent
 * ones, applies them, and then walks the element's children. scan and scanElement recurse through
 * nested catalog elements, turning each named one into a child node. Each service element becomes
 * a ServiceDescription on the current node.
 */
package com.renrilia.backend.description.catalog.impl;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.settings.Properties;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.Routine;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从服务目录的XML数据中获取(不是从文件)
 */
public class FromInner extends ServantCatalog.Abstract {

	@Override
	public void configure(Element e, Properties p) {
		// Attributes of e are read as properties, with p behind them. The walk below is given p,
		// not these wrapped properties.
		Properties props = new XmlElementProperties(e,p);
		this.configure(props);

		Routine.run(this.getLogActivity(),()->{
			LOG.info("{} Load service from inner xml.",this.getLogActivity());
			this.scan(e, this.root, p);
		});
	}
	
	/**
	 * The tag and attribute names come from overridable methods, so subclasses can use their own
	 * XML vocabulary.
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
			// Text, comment and other non-element children are ignored.
			if(n.getNodeType() == Node.ELEMENT_NODE){
				this.scanElement((Element)n, node,props);
			}
		}
	}
	
	protected void scanElement(Element e,ServantCatalogNode node,Properties props) {
		String tag = e.getNodeName();

		if (tag.equals(this.getCatalogTagName())) {
			String name = e.getAttribute(this.getCatalogAttrName());
			// A catalog element without a name is skipped together with everything nested in it.
			// Tags other than the catalog and service tags are ignored.
			if (StringUtils.isNotEmpty(name)) {
				ServantCatalogNode child = this.newCatalogNode(name, node);
				this.scan(e, child,props);
			}
		} else if (tag.equals(this.getServiceTagName())) {
			ServiceDescription sd = this.toServiceDescription(e, node.getPath(),props);
			if(sd !=null )node.add(sd);
		}
	}
}
