package jalmeto.data.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.ServiceConstruct;

/**
 * <p>Title: CallFunction</p>
 * <p>Description: This class and the corresponding schema element implements
 * a simple function with the general syntax:</p>
 * <p>source * transform => destination * parameters</p>
 */
public class CallFunction extends NetworkElement
													 implements Runnable
{
	private PrintStream finalOutput;
	/**
	 * invoke writes into this pipe while the transform thread reads from it.
	 */
	private PipedInputStream pipedIn;
	/**
	 * Set true in toXML and cleared once the transform ends or cannot start. Both toXML and invoke
	 * wait on it.
	 */
	private volatile boolean active = false;
	// Are we still producing output
	private volatile boolean producing = false;
	private String sourceElement,pathElement,funcName,funcFile;
	private ConstructManager manager;
	private HashMap params;
	private boolean usingConstruct;

	public CallFunction(LAN parent,NetworkElement root,String functionName,
						String source,String path,ConstructManager manager)
	{
		super(parent,root);
		this.sourceElement = source;
		this.pathElement = path;
		this.manager = manager;
		this.funcName = functionName;
		this.params = new HashMap();
		usingConstruct = false;
	}

	public boolean isActive() { return(active); }

	// This Runnable, will actually perform the transformation using the
	// piped input/output streams
	public void run()
	{
		try {
			// Create and apply the transformation to source
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer(new StreamSource(manager.getFuncDir()+funcFile));
			// The transform reads from the pipe while invoke writes to it. Reading and writing one
			// pipe on a single thread can block once its buffer fills, so this runs on its own
			// thread.
			transformer.transform(new StreamSource(pipedIn), new StreamResult(finalOutput));
		}
		catch(Exception e) {
			// Do *something*
			System.out.println("[TRANSLATION PATH=\""+pathElement+"\" CONS=\""+sourceElement+
							   "\"]: "+e.toString());
		}
		finally {
			// Cleared even when the transform fails, so the wait loop in invoke ends.
			active = false; // flag this as completed
		}
		try {
			// Loop until the producer is finished
			while(producing);
		}
		catch(Exception e) {
			System.out.println("WWWAHHH "+e);
		}
	}

	/**
	 * Performs the transposition of the source file
	 */
	private void invoke(PrintStream stream,int tabs,HashMap varStack) throws TransformerException,
																			 TransformerConfigurationException,
																			 IOException
	{
		PipedOutputStream tempPipedOut = new PipedOutputStream();
		PrintStream tempPrint;
		Enumeration eum;
		Vector matchedConstructs;
		NetworkElement findElement;
		HashMap parentMappings;
		LAN rootLAN;

		// Initialise streams. The transform writes into a buffer that this thread copies to stream
		// afterwards: stream may itself be a pipe, which fails once a thread writing into it ends.
		pipedIn = new PipedInputStream(tempPipedOut);
		tempPrint = new PrintStream(tempPipedOut,true);
		ByteArrayOutputStream transformed = new ByteArrayOutputStream();
		this.finalOutput = new PrintStream(transformed,true);

		// Resolve the function to its XSLT file name
		funcFile = manager.resolveFunction(funcName);
		if(funcFile != null) {
			// Raised before the thread starts, so the thread keeps waiting until invoke has closed
			// the pipe.
			producing = true;
			new Thread(this).start();

			outputNameSpaceHeader("FunctionApplication",tempPrint,0);
			// Parameters become attributes of the FunctionApplication root, with values resolved
			// against varStack.
			for(Map.Entry pairs : (Set<Map.Entry>)params.entrySet()) {
				String pName = (String)pairs.getKey();
				String pValue = (String)pairs.getValue();
				tempPrint.print(pName+"=\""+escapeXML(expressionResolve(pValue,varStack))+"\" ");
			}
			tempPrint.println(">");

			if(sourceElement != null) {
				matchedConstructs = manager.getConstructByName(expressionResolve(sourceElement,varStack));
				if(matchedConstructs.size() > 0) {
					eum = matchedConstructs.elements();
					while(eum.hasMoreElements())
						((ServiceConstruct)eum.nextElement()).toXML(tempPrint,tabs,true,varStack);
				}
				else {
					// The transform thread is already running and clears active when it ends.
					System.err.println("[CallFunction]: Unable to locate construct "+sourceElement);
				}
			}
			else if(pathElement != null) {
				// Parentheses become brackets for resolution and are restored afterwards. pathElement
				// keeps its mappings, so each call resolves it against its own.
				String path = expressionResolve(pathElement.replace('(','[').replace(')',']'),
									  	        varStack).replace('[','(').replace(']',')');
				rootLAN = getParentLAN();
				if(rootLAN != null) {
					findElement = rootLAN.parsePath(path);
					if(findElement != null) {
						parentMappings = findElement.getParentMappings();
						// Entries in varStack override parent mappings that have the same key.
						parentMappings.putAll(varStack);
						findElement.toXML(tempPrint,tabs,true,parentMappings);
					}
				}
			}
			tempPrint.println("</FunctionApplication>");
		}
		else {
			System.err.println("[CallFunction]: Unable to locate function "+funcName);
			active = false;
		}
		// Closing the pipe gives the transformer its end of input.
		tempPrint.close();
		producing = false;
		// invoke returns only after the transform thread has cleared active.
		while(active)
			try {
				Thread.sleep(100);
			}
			catch(InterruptedException e) {}
		finalOutput.flush();
		stream.print(transformed.toString());
	}

	public void setParameter(String name,String value)
	{
		params.put(name,value);
	}

	public void startElement(String namespaceURI,String localname,String rawname,Attributes atts)
	throws SAXException
	{
		if(localname.equals("Parameter")) {
			state.push(localname);
			// A repeated parameter name replaces the earlier value.
			params.put(atts.getValue("name"),atts.getValue("value"));
		}
	}

	public void endElement(String namespaceURI,String localName,String rawName) throws SAXException
	{
		super.processTailTag("CallFunction",namespaceURI,localName,rawName);
	}

	public void toXML(PrintStream out,int tabs,boolean useConstructs,HashMap varStack)
	{
		String paramName,paramValue;
		// Without constructs the call is written back as its CallFunction element and is not run.
		if(!useConstructs) {
			doIndent(out,tabs);
			out.print("<conslib:CallFunction name=\""+funcName+"\" ");
			if(sourceElement != null)
				out.println("onConstruct=\""+sourceElement+"\">");
			else
				out.println("onPath=\""+pathElement+"\">");
			for(Map.Entry pairs : (Set<Map.Entry>)params.entrySet()) {
				paramName = (String)pairs.getKey();
				paramValue = (String)pairs.getValue();
				doIndent(out,tabs+1);
				out.println("<conslib:Parameter name=\""+paramName+"\" value=\""+
							escapeXML(paramValue)+"\"/>");
			}
			doIndent(out,tabs);
			out.println("</conslib:CallFunction>");
			return;
		}
		// Stop multiple invocation
		if(active) return;
		try {
			active = true;
			invoke(out,tabs,varStack);
			while(active) Thread.yield();
		}
		catch(Exception e) {
			System.err.println("FUNCTION APPLICATION ERROR: "+e);
		}
	}
}
