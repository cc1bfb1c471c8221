/*
 * Command-line driver that loads constructs, function definitions and transforms, builds a LAN
 * from testnet.xml, and then, by its single optional argument, prints or writes output for the
 * node named sooty or for every node. The ConstructManager reads its constructs and function list
 * before the LAN that is given this manager is built, and the TransformController reads its
 * transforms before three translators are fetched from it by name. With no argument the first
 * service of sooty is translated by the IPFW translator to standard output. EXPAND and GENERATE
 * write XML and translations to files under the test network directory.
 */
package jalmeto.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.Network;
import jalmeto.data.networks.Node;
import jalmeto.data.process.ConstructManager;
import jalmeto.data.process.ServiceTranslator;
import jalmeto.data.process.TransformController;
import jalmeto.data.services.Service;

public class TestNet
{
	public static void main(String[] argv) throws Exception
	{
		// All paths are relative to the working directory, and the expanded/ and generated/ output
		// folders sit under netdir; FileOutputStream throws if a folder is absent, and main lets
		// that exception escape.
		String funcfile  = "funclist.xml";
		String constdir  = "../constructs/";
		String funcdir	 = "../functions/";
		String transdir	 = "../transforms/";
		String netdir    = "../testnet/";
		String netfile   = "testnet.xml";
		
		ConstructManager construct_manager = new ConstructManager(constdir, funcdir);
		
		construct_manager.readConstructs();
		construct_manager.parseFunctions(funcfile);
		
		TransformController transform_manager = new TransformController(transdir);
		transform_manager.readTransforms();

		LAN testnet = new LAN(construct_manager, netdir);
			
		testnet.createFromXML(netfile);
		
		PrintStream ps = System.out;
		
		// Nothing at all happens unless a node named sooty exists, since both branches below test
		// sampler; more than one argument also does nothing.
		Node sampler = testnet.findNodeByName("sooty");
		ServiceTranslator ipfw = 
		   transform_manager.getTranslatorByName("Firewall::Translator:IPFW"); 
		ServiceTranslator bind = 
		   transform_manager.getTranslatorByName("DNS::Translator:BIND8");
		ServiceTranslator ipfilter = 
		   transform_manager.getTranslatorByName("Firewall::Translator:IPFilter");
		   		   
		if (sampler != null && argv.length == 0)
        {       
            // Service positions 0, 1 and 2 are the node's services in the order held by its
            // service vector, so they depend on how sooty is declared in testnet.xml.
            ipfw.transform((Service) sampler.getServices().elementAt(0), ps);
		}
		else if (sampler != null && argv.length == 1) {
			// Each argument value is tested on its own, but as the literals differ at most one
			// branch runs, and an unknown value prints nothing. The toXML flag false gives the
			// form labelled Partial below and true the form labelled Full.
			if (argv[0].equals("0"))
				testnet.toXML(ps, 0, false, null);			
			if (argv[0].equals("1"))
				sampler.toXML(ps, 0, false, null);
			if (argv[0].equals("2"))
				sampler.toXML(ps, 0, true, null);
			if (argv[0].equals("3"))
            	ipfw.transform((Service) sampler.getServices().elementAt(1), ps);
			if (argv[0].equals("4"))
				ipfilter.transform((Service) sampler.getServices().elementAt(1), ps);
			if (argv[0].equals("5"))
				ipfilter.validateTranslation((Service) sampler.getServices().elementAt(1), ps, true);
			if (argv[0].equals("6"))
				bind.transform((Service) sampler.getServices().elementAt(2), ps);
			// For each network of the LAN, EXPAND writes the parent LAN's full XML to
			// expanded/testnet.xml and each node's full XML to expanded/ under the lower-cased
			// node name, e.g. a node named Sooty goes to expanded/sooty.xml.
			if (argv[0].equals("EXPAND"))
			{
				System.out.println();
				for (int i1 = 0; i1 != testnet.getNetworks().size(); i1++)
				{
					Network net = (Network) testnet.getNetworks().elementAt(i1);
					
					System.out.print("With LAN\n   + Full XML --> ");
					net.getParentLAN().toXML(
						new PrintStream(
							new FileOutputStream(
								new File(netdir + "expanded/testnet.xml")
							)
						), 0, true, null
					);
					System.out.print("Written\n\n");
																
					for (int i = 0; i != net.getNodes().size(); i++)
					{
						Node node = (Node) net.getNodes().elementAt(i);
						
						System.out.println("With node " + node.getNodeName());
						System.out.print("   + Full XML --> ");
								node.toXML(
									new PrintStream(
										new FileOutputStream(
											new File(
												netdir + "expanded/" + 
													node.getNodeName().toLowerCase() + ".xml"
											)
										)
									), 0, true, null
								);
								System.out.println("Written\n");
					}
				}
			}
			
			// GENERATE repeats the LAN dump. Then, per node, it writes every firewall service
			// through both firewall translators with a validation report each, every DNS service
			// through BIND8, and the node's partial and full XML, all into generated/.
			if (argv[0].equals("GENERATE"))
			{				
				System.out.println();
				for (int i1 = 0; i1 != testnet.getNetworks().size(); i1++)
				{
					Network net = (Network) testnet.getNetworks().elementAt(i1);
					
					System.out.print("With LAN\n   + Full XML --> ");
					net.getParentLAN().toXML(
						new PrintStream(
							new FileOutputStream(
								new File(netdir + "expanded/testnet.xml")
							)
						), 0, true, null
					);
					System.out.print("Written\n\n");
																
					for (int i = 0; i != net.getNodes().size(); i++)
					{
						Node node = (Node) net.getNodes().elementAt(i);
						
						System.out.println("With node " + node.getNodeName());
						// Services are looked up by the name Firewall and idx numbers them within
						// the node, so a node sooty with two such services yields
						// sooty_fw0_ipfw.txt, sooty_fw0-res_ipfw.txt, sooty_fw0_ipfilter.txt and
						// sooty_fw0-res_ipfilter.txt, and the same four with fw1.
						Vector vector = node.getServiceByName("Firewall");
						
						for (int idx = 0; idx != vector.size(); idx++)
						{
							System.out.print("   + Firewall " + idx + " --> ");
							ipfw.transform(
								(Service) vector.elementAt(idx),
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" +
											node.getNodeName().toLowerCase() + "_fw" + idx + "_ipfw.txt"
										)
									)
								)
							);
							System.out.println("IPFW");
							System.out.print("   + Firewall " + idx + " restrictions --> ");
							// validateTranslation takes the same service and writes to a separate
							// -res file, with the last argument true as in argument 5 above.
							ipfw.validateTranslation(
								(Service) vector.elementAt(idx),
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" +
											node.getNodeName().toLowerCase() + "_fw" + idx + "-res_ipfw.txt"
										)
									)
								), true
							);
							System.out.println("IPFW restrictions");
							
							System.out.print("   + Firewall " + idx + " --> ");
							ipfilter.transform(
								(Service) vector.elementAt(idx),
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" +
											node.getNodeName().toLowerCase() + "_fw" + idx + "_ipfilter.txt"
										)
									)
								)
							);
							System.out.println("IPFilter");
							System.out.print("   + Firewall " + idx + " restrictions --> ");
							ipfilter.validateTranslation(
								(Service) vector.elementAt(idx),
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" +
											node.getNodeName().toLowerCase() + "_fw" + idx + "-res_ipfilter.txt"
										)
									)
								), true
							);
							System.out.println("IPFilter restrictions");
						}
						
						// The vector is reused for the DNS services, each written as the
						// lower-cased node name followed by _dns, the index and _bind8.txt.
						vector = node.getServiceByName("DNS");
						
						for (int idx = 0; idx != vector.size(); idx++)
						{
							System.out.print("   + DNS " + idx + " --> ");
							
							bind.transform(
								(Service) vector.elementAt(idx),
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" +
											node.getNodeName().toLowerCase() + "_dns" + idx + "_bind8.txt"
										)
									)
								)
							);
							System.out.println("BIND8");
						}
												
						// After its translations, each node's XML is written twice: with the flag
						// false to _part.xml and with true to _full.xml.
						System.out.print("   + Partial XML --> ");
								node.toXML(
									new PrintStream(
										new FileOutputStream(
											new File(
												netdir + "generated/" + 
													node.getNodeName().toLowerCase() + "_part.xml"
											)
										)
									), 0, false, null
								);
								System.out.println("Written");
						System.out.print("   + Full XML --> ");
							node.toXML(
								new PrintStream(
									new FileOutputStream(
										new File(
											netdir + "generated/" + 
												node.getNodeName().toLowerCase() + "_full.xml"
										)
									)
								), 0, true, null
							);
							System.out.println("Written\n");
					}
				}
			}
		}
	}
}
