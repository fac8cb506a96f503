/*
 * Builds a service catalog tree from XML description files under a directory on disk. configure
 * resolves the home directory and starts the walk. scan lists a directory, and scanFile either
 * parses a matching file into the current node or, for a subdirectory, creates a child node named
 * after it and recurses through scan.
 */
package com.renrilia.backend.description.catalog.impl;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Routine;
import com.renrilia.util.XmlTools;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * 从指定文件系统的数据加载目录
 */
public class FromFileSystem extends ServantCatalog.Abstract {

	protected String home;
	
	protected String suffix = ".xml";

	@Override
	public void configure(Properties p) {
		super.configure(p);

		// Files must end with this suffix to be parsed. The default is ".xml".
		this.suffix = PropertiesConstants.getString(p, "suffix", this.suffix, true);

		String path = PropertiesConstants.getString(p, "home", "", true);
		// An empty "home" falls back to the "servant.home" setting, whose own default is the
		// service folder under the ketty.home setting.
		if (StringUtils.isEmpty(path)) {
			this.home = PropertiesConstants.getString(p, "servant.home", "${ketty.home}/service");
		} else {
			this.home = path;
		}
		
		Routine.run(this.getLogActivity(),()->{
			File file = new File(this.home);
			// A missing, non-directory or unreadable home is logged and left unscanned, and the
			// catalog keeps whatever the superclass built.
			if (!file.exists() || !file.isDirectory() || !file.canRead()) {
				LOG.warn("{} Service home does not exist:{},Ignored",this.getLogActivity(), this.home);
				return;
			}
			
			this.scan(file, this.root, p);
		});
	}
	
	protected void scan(File home,ServantCatalogNode node,Properties props) {
		LOG.info("{} Load service from :{}",this.getLogActivity(),home.getPath());
		
		// A null listing, for example when the directory cannot be read, leaves the node empty.
		File[] files = home.listFiles();
		if(files != null){
			for(File file : files)
				this.scanFile(file, node, props);
		}
	}
	
	protected void scanFile(File file,ServantCatalogNode node,Properties props) {
		String name = file.getName();
		if (file.isFile() && file.canRead() && name.endsWith(this.suffix)) {
			try {
				Document doc = XmlTools.loadFromFile(file);

				ServiceDescription sd = this.toServiceDescription(
						doc.getDocumentElement(), node.getPath() ,props);
				
				// A description that converts to null is skipped.
				if(sd !=null )node.add(sd);
			} catch (Exception e) {
				LOG.error("{} Failed to create service description:{}",this.getLogActivity(),file.getPath());
			}
		} else if (file.isDirectory() && file.canRead()) {
			ServantCatalogNode child = this.newCatalogNode(name, node);
			this.scan(file, child, props);
		}
	}
}
