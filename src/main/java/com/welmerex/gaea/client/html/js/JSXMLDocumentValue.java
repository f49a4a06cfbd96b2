/*
 * Wraps a DomElement tree as the script-visible XMLDocument object, holding its root in
 * domElement_. The root is set by parsing text or a file, or by appendRootElement with an element
 * from createElement. Lookups by id and by name walk the tree depth-first from that root and wrap
 * matches as JSXMLElementValue, and toXml serialises it back. Before a root is set,
 * getElementById, getRootElement and toXml return null, and getElementsByName returns an empty
 * array.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.PluginDecodeUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLDocumentValue extends ScriptableObject {
	private static final long serialVersionUID = -7860126319165399058L;
	
    /**
     * Null until set; replaced by parseXmlText, by parseXmlFile when it reads text, and by
     * appendRootElement.
     */
    public DomElement domElement_ ;
    
    public JSXMLDocumentValue() {
    	
    }
    public JSXMLDocumentValue(JSWindowValue glob_,Object[] arg0){
    	this.glob_ = glob_ ;
	};
	@Override
	public void onDestroy() {
        super.onDestroy();
        domElement_ = null;
    }
	public JSXMLDocumentValue(JSWindowValue glob_, DomElement e){
		this.glob_ = glob_ ;
		domElement_ = e;
    }

    
    /**
     * Unlike getRootElement, this property always returns a wrapper, even when the root is null.
     */
    public JSXMLElementValue jsGet_rootElement(){
    	JSXMLElementValue jsValue = new JSXMLElementValue(domElement_ );
    	return jsValue;
    }
    
    
   
    
    /**
     * Returns true only when DomParser accepts the text; if it throws, the assignment never runs
     * and the previous root is kept.
     */
    public boolean jsFunction_parseXmlText( Object[] arg0 ){
    	String xtext = JSUtil.getParamString(arg0, 0);
    	
    	boolean bParseOk = false;
    	
    	try{
    		this.domElement_= DomParser.parseXmlDocumentText(xtext);
    		bParseOk = true;
    	}catch( Exception e ){
    		 e.printStackTrace();
    	}
    	
    	return bParseOk;
    }
    public String jsGet_objName(){
		String tmpFunc= "xmldocument";
		return tmpFunc;
	}
    
    /**
     * The name is resolved against the current app and the page's location and push identifier.
     * The file is read and parsed only unless it is an existing non-directory that
     * PluginDecodeUtils reports as encoded; in that case the result is false. A null text from
     * FileUtils still returns true, with the root unchanged.
     */
    public boolean jsFunction_parseXmlFile( Object[] arg0 ){
    	String fname = JSUtil.getParamString(arg0, 0);
    	
    	boolean bParseOk = false;
    	
    	HtmlPage pageWin = glob_.getPageWindow();
		String appid_ = Global.getGlobal().currentApp_;
		String dataPath = Utils.getFileFullPath(appid_, fname, pageWin.pageLocation_, pageWin.pushidentifier_); 
    	
    	
    	try{
    		File xmlFile = new File(dataPath);
    		if (!xmlFile.exists() || xmlFile.isDirectory() || !PluginDecodeUtils.isFileEncode(xmlFile)) {
    			String xtext = FileUtils.readFile(dataPath, GaeaMain.getContext());
        		
        		if( xtext!=null ){
        			this.domElement_= DomParser.parseXmlDocumentText(xtext);
        		}
        		
        		bParseOk = true;
			}
    		
    	}catch( Exception e ){
    		 e.printStackTrace();
    	}
    	
    	return bParseOk;
    }
    
    
    
    /**
     * The new element has the given name and is not attached to this document; appendRootElement
     * makes it the root.
     */
    public JSXMLElementValue jsFunction_createElement( Object[] arg0 ){
    	String name = JSUtil.getParamString(arg0, 0);
    	
    	DomElement dom  = new DomElement(null);
    	dom.name_ = name;
    	
    	JSXMLElementValue jsValue = new JSXMLElementValue(dom);
    	return jsValue;
    }
    
    
    public String jsFunction_toXml(){
    	DomElement det = this.domElement_;
    	String str = null;
    	if( det!=null ){
    		str = det.toXml();
    	}
    	
    	return str;
    }
    
   
    public DomElement getDomElement(){
    return domElement_;
} 
    
    
    /**
     * Pre-order depth-first search that checks a node before its children, in list order, and
     * returns the first element whose id attribute equals id_.
     */
    DomElement getDomWithId( DomElement dom, String id_ ){
    	
    	if( dom!=null ){
    		String idAttr = dom.getAttribute("id");
    		if( idAttr.equals(id_) ){
    			return dom;
    		}
    		
    		int cnt = dom.childElements_.size();
    		if( cnt> 0 ){
    			for( int i=0; i<cnt; i++ ){
    				DomElement tDom = dom.childElements_.get(i);
    				DomElement rstDom = getDomWithId(tDom, id_);
    				if( rstDom!=null ){
    					return rstDom;
    				}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Adds every element in the subtree whose tag name equals name to rst, in pre-order; results
     * come back through rst.
     */
    DomElement getDomWithName( DomElement dom, String name, ArrayList<DomElement> rst  ){
    	
    	if( dom!=null ){
    		String nameAttr = dom.getName();
    		if( nameAttr.equals(name) ){
    			rst.add(dom);
    		}
    		
    		int cnt = dom.childElements_.size();
    		 
    			for( int i=0; i<cnt; i++ ){
    				DomElement tDom = dom.childElements_.get(i);
    				getDomWithName(tDom, name, rst);
    				
    			}
    		 
    	}
    	return null;
    }
    
    public JSXMLElementValue jsFunction_getElementById( Object[] arg0 ){
    	
    	String id = JSUtil.getParamString(arg0, 0);
    	JSXMLElementValue jsValue = null;
    	
    	DomElement findDom = null;
    	 
    	findDom = getDomWithId(this.domElement_, id );
    	if( findDom!=null){
    		
    		jsValue = new JSXMLElementValue(findDom);
    		
    	}
    	
    	return jsValue;
    }
    
    /**
     * With children, the recursive search runs from the root, the root included; a childless root
     * is compared with the name directly. Matches are wrapped in order into a NativeArray, which
     * is empty when nothing matches or there is no root.
     */
    public Object jsFunction_getElementsByName( Object[] arg0 ){
    	
    	String name = JSUtil.getParamString(arg0, 0);
    	
    	DomElement det = this.domElement_;
    	ArrayList<Object> je  = new ArrayList<Object>();
    	
    	if( det!=null ){
    		if (det.childElements_.size()>0) {
    			ArrayList<DomElement> rst = new ArrayList<DomElement>();
        		
    			getDomWithName( det, name, rst);
    			for( int i=0; i<rst.size(); i++ ){
    				DomElement domelement = rst.get(i);
    				
    				JSXMLElementValue jsValue = new JSXMLElementValue(domelement);
    				
    				je.add(jsValue);
    			}
    		}else {
    			String nodeName = det.getName();
				
				if(nodeName.equals(name)){
					 JSXMLElementValue jsValue = new JSXMLElementValue(det);
					je.add(jsValue);
				}
			}
  	}
    	
    	 
    	
    	NativeArray arr = new NativeArray(je);
    	
    	return arr;
    	
    }
    
   
    public JSXMLElementValue jsFunction_getRootElement(Object[] arg0){
    	DomElement det = getDomElement();
    	JSXMLElementValue jsValue = null;
    	
    	if( det!=null ){
    		
    		jsValue = new JSXMLElementValue(det);
    		
    	}
    	
    	return jsValue;
    	
    }
    
    
   /**
    * Replaces the current root with the given element's DomElement instead of nesting it below.
    * The first argument must be a JSXMLElementValue.
    */
   public void jsFunction_appendRootElement(Object[] arg0){
    	JSXMLElementValue jsElement = (JSXMLElementValue)arg0[0];
    	DomElement addDom = jsElement.getDomElement();
    	this.domElement_ = addDom;
   }
    
    @Override
    public String getClassName(){
    	return "XMLDocument";
    }
    
}
