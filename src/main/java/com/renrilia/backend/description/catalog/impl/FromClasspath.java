/*
 * Builds a service catalog tree from XML description files found under a classpath location,
 * reached through the resource lookup of a bootstrap class. configure reads the settings and
 * resolves the location; scanResource then picks a directory walk (scanFileSystem, scanFile) for a
 * file: URL or an entry walk (scanJar, loadFromClasspath) for a jar: URL. Both walks turn each
 * subdirectory into a child catalog node named after it. Each matching file becomes a
 * ServiceDescription added to the node that stands for its directory, starting from root.
 */
package com.renrilia.backend.description.catalog.impl;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.naming.impl.Classpath;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.IOTools;
import com.renrilia.util.Routine;
import com.renrilia.util.XmlTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * 从Classpath目录下获取服务目录
 */
public class FromClasspath extends ServantCatalog.Abstract {

	/**
	 * Location looked up through the bootstrap class. A relative value resolves against that
	 * class's package; a value starting with '/' resolves from the classpath root.
	 */
	protected String home;
	
	/**
	 * Fully qualified name of the class whose getResource is used to find home. It defaults to the
	 * Classpath class.
	 */
	protected String bootstrap;
	
	/**
	 * Only files whose names end with this suffix are parsed as service descriptions.
	 */
	protected String suffix = ".xml";
	
	@Override
	public void configure(Properties p) {
		super.configure(p);
		
		this.home = PropertiesConstants.getString(p, "home", "",true);
		this.suffix = PropertiesConstants.getString(p, "suffix", this.suffix,true);
		
		this.bootstrap = PropertiesConstants.getString(p, "bootstrap",
				Classpath.class.getName(),true);
		
		// An empty home turns the catalog off. No scan is attempted and the tree stays as the
		// superclass built it.
		if(StringUtils.isEmpty(this.home) || StringUtils.isEmpty(this.bootstrap)){
			LOG.warn("{} Classpath or bootstrap is empty,Ignored",this.getLogActivity());
			return;
		}
		
		Routine.run(this.getLogActivity(), ()->{
			ClassLoader cl = Settings.getClassLoader();
			Class<?> clazz = null;
			try{
				clazz = cl.loadClass(bootstrap);
				LOG.info("{} Scan objects in classpath...path={},bootstrap={}",
						this.getLogActivity(),home,bootstrap);
				
				this.scanResource(home, clazz,p);
				
				LOG.info("{} Scan objects in classpath...OK",this.getLogActivity());
			}catch(Exception ex){
				LOG.error("{} Can not load from classpath {},Ignored",this.getLogActivity(),home, ex);
				return;
			}
			
		});
	}

	protected void scanResource(String path,Class<?> clazz,Properties p) {
		// A null URL means home does not exist for this class's loader. Only file: and jar: URLs
		// are handled; any other scheme is silently skipped.
		URL url = clazz.getResource(path);
		if (url == null) {
			LOG.error("{} Can not find resource from classpath {},Ignored",this.getLogActivity(),path);
			return;
		}

		if (url.toString().startsWith("file:")) {
			File file = null;
			try {
				file = new File(url.toURI());
			} catch (URISyntaxException e) {
				LOG.error("{} Can not scan classpath {},Ignored",this.getLogActivity(), path, e);
				return;
			}
			// The path argument is used only in the log line. The tree is built from the File
			// itself, starting at root.
			this.scanFileSystem(file.getPath(), file, p,this.root);
		} else if (url.toString().startsWith("jar:")) {
			JarFile jarfile = null;
			try {
				// strip the "jar:file:" prefix and the "!/..." entry part
				String jarUrl = url.toString();
				jarUrl = jarUrl.substring(9, jarUrl.indexOf('!'));
				jarfile = new JarFile(jarUrl);
			} catch (IOException e) {
				LOG.error("Can not scan path:{}", path, e);
				return;
			}
			// Entries are matched by name, so the entry part after '!' is passed: it is the absolute
			// path that a home relative to the bootstrap class's package resolved to.
			try {
				this.scanJar(url.toString().substring(url.toString().indexOf('!') + 1), jarfile, clazz, p,this.root);
			} finally {
				IOTools.close(jarfile);
			}
		}
	}
	
	protected void scanJar(String path, JarFile jarFile,Class<?> clazz,Properties props,ServantCatalogNode node) {
		Enumeration<JarEntry> files = jarFile.entries();
		while (files.hasMoreElements()) {
			JarEntry entry = files.nextElement();
			// Jar entry names have no leading slash, such as "com/a/services/x.xml". Adding one
			// makes them comparable with the '!' part of the URL, which starts with '/'.
			String entryName = String.format("/%s", entry.getName());
			if (!entryName.startsWith(path))
				continue;

			// Drops the scanned path and the slash after it, leaving the part relative to the
			// current directory.
			String filename = entryName.substring(path.length() + 1);
			// A directory entry directly under path shows up as a name whose only '/' is the last
			// character. For example, with path "/s", the entry "s/a/" gives filename "a/", so
			// child node "a" is created and the whole jar is scanned again with path "/s/a".
			if (filename.length() > 1 && filename.indexOf('/') == (filename.length() - 1)) {
				String name = entryName.substring(path.length() + 1, entryName.length() - 1);
				if (StringUtils.isNotEmpty(name)) {
					ServantCatalogNode child = this.newCatalogNode(name, node);
					this.scanJar(String.format("%s/%s", path, name), jarFile, clazz,props, child);
				}
				continue;
			}

			// Only files directly inside the current path are loaded. Deeper files, such as
			// "a/b.xml" seen from "/s", are picked up by the recursive call for "/s/a".
			if (filename.indexOf('/') < 0 && filename.endsWith(this.suffix)) {
				this.loadFromClasspath(entryName,clazz,props,node);
			}
		}
	}
	
	protected void loadFromClasspath(String classpath,Class<?> clazz,
			Properties props,ServantCatalogNode node) {
		InputStream in = null;
		try {
			LOG.info("{} Found object file in jar:{}",this.getLogActivity(),classpath);
			in = clazz.getResourceAsStream(classpath);
			Document doc = XmlTools.loadFromInputStream(in);

			ServiceDescription sd = this.toServiceDescription(
					doc.getDocumentElement(),node.getPath(), props);
			
			// A null result from toServiceDescription is skipped rather than added to the node.
			if(sd != null)
				node.add(sd);
		} catch (Exception ex) {
			LOG.error("{} Can not load file in jar:{}",this.getLogActivity(),classpath,ex);
		} finally {
			IOTools.close(in);
		}
	}
	
	protected void scanFileSystem(String path, File file,Properties props,ServantCatalogNode node) {
		LOG.info("{} Scan objects in filesystem...path={}",this.getLogActivity(),path);
		
		// listFiles returns null when the directory cannot be listed, and that branch is then
		// simply skipped.
		File[] files = file.listFiles();
		if (files != null) {
			for (File item : files) {
				String name = item.getName();
				if (item.isFile() && item.canRead() && name.endsWith(this.suffix)) {
					this.scanFile(item, props, node);
				} else if (item.isDirectory() && item.canRead()) {
					ServantCatalogNode child = this.newCatalogNode(name, node);
					this.scanFileSystem(item.getPath(), item, props, child);
				}
			}
		}
	}

	protected void scanFile(File file,Properties props,ServantCatalogNode node) {
		try {
			Document doc = XmlTools.loadFromFile(file);

			ServiceDescription sd = this.toServiceDescription(
					doc.getDocumentElement(), node.getPath(), props);
			
			if(sd != null)
				node.add(sd);
		} catch (Exception e) {
			LOG.error("Failed to create service description from file: {}", file.getPath());
		}
	}
}
