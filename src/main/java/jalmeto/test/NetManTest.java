/*
 * Runs named regression checks, or a demonstration, against the network model, selected by the
 * command-line arguments. The constructor picks the construct and function directories and loads
 * them into one ConstructManager that every later step shares. executeTest then builds a node on a
 * fixed LAN, writes it or a translator's restriction report to an output file, and compares that
 * file with a stored reference through XMLCmp. main calls executeTest when exactly one argument is
 * given and demo otherwise, so the constructor must run first in both paths. All paths are
 * relative to the working directory, and any I/O or parsing error propagates out of main as an
 * exception.
 */
package jalmeto.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.Network;
import jalmeto.data.networks.Node;
import jalmeto.data.process.CallFunction;
import jalmeto.data.process.ConstructManager;
import jalmeto.data.process.ServiceTranslator;
import jalmeto.data.process.TransformController;
import jalmeto.data.services.Service;
import jalmeto.data.services.dns.DNSConstruct;
import jalmeto.data.services.dns.DNSSOA;
import jalmeto.data.services.dns.DNSService;
import jalmeto.data.services.firewall.FirewallConstruct;
import jalmeto.data.services.firewall.FirewallRule;
import jalmeto.data.services.firewall.FirewallService;

/**
 * This class is used for testing that
 * specific modules have not been broken
 */


public class NetManTest
{
	/**
	 * Loaded once in the constructor and shared by every test and by demo; nodes get their
	 * services from it.
	 */
	private ConstructManager manager;
	/**
	 * Lower-cased test name taken from the first argument, or "Undefined" when there are no
	 * arguments.
	 */
	private String test;

	// The root of a restriction report declares the prefixes that the traced elements use.
	private static final String TEST_ROOT = "<Test xmlns:ntman=\"http://jalmeto.example/jalmeto/global\" "+
		"xmlns:conslib=\"http://jalmeto.example/jalmeto/conslib\" xmlns:fw=\"http://jalmeto.example/jalmeto/firewall\" "+
		"xmlns:dns=\"http://jalmeto.example/jalmeto/dns\" xmlns:route=\"http://jalmeto.example/jalmeto/route\">";

	/**
	 * Chooses the production directories only when no argument is given. Because the argument is
	 * lower-cased, passing "Undefined" yields "undefined", which does not match, so any argument
	 * selects the test fixtures under ../test/files/.
	 */
	public NetManTest(String[] args)
	{
		// With two or more arguments only the first is kept here, and main then runs demo with the
		// test-fixture manager.
		if(args.length > 0)
		{
			test = args[0].toLowerCase();
		}
		else
		{
			test = new String("Undefined");
		}

		if(test.equals("Undefined"))
		{
			// readConstructs must precede parseFunctions in both branches; each branch reads the
			// same funclist.xml from its own functions directory.
			manager = new ConstructManager("../constructs/","../functions/");
			manager.readConstructs();
			manager.parseFunctions("funclist.xml");
		}
		else
		{
			manager = new ConstructManager("../test/files/constructs/","../test/files/functions/");
			manager.readConstructs();
			manager.parseFunctions("funclist.xml");
		}
	}

	/**
	 * Dispatches on the test name and returns true only when the produced file matches its
	 * reference; an unknown name returns false.
	 */
	public boolean executeTest() throws Exception
	{
		Network net = (new LAN(manager, "")).newNetwork();
		net.setNetworkNumber("192.168.2.0");
		net.setNetmask("255.255.255.0");

		System.err.println("******* EXECUTING TEST: "+test+" *******");

		// Round trip: a node read from node1.xml and written with the third toXML flag false must
		// reproduce node1.xml.
		if(test.equals("test1"))
		{
			Node n = net.newNode();
			n.createFromXML("../test/files/node1.xml");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test1.out")));
			n.toXML(out, 0, false, null);
			out.close();
			
			// The reference file is opened first with 1 and the fresh output second with 2, and
			// compare is called on the reference.
			XMLCmp a = new XMLCmp("../test/files/node1.xml",1);
			XMLCmp b = new XMLCmp ("../test/test1.out",2);

			return a.compare(b);
		}
		else if(test.equals("test2"))
		{
			// Same round trip for the fully expanded form, expecting node1_full.xml back
			// unchanged.
			Node n = net.newNode();
			n.createFromXML("../test/files/node1_full.xml");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test2.out")));
			n.toXML(out, 0, false, null);
			out.close();

			XMLCmp a = new XMLCmp("../test/files/node1_full.xml",1);
			XMLCmp b = new XMLCmp ("../test/test2.out",2);

			return a.compare(b);
		}
		else if(test.equals("test3"))
		{
			// Reads the short node1.xml but writes with the flag true, and expects the result to
			// equal node1_full.xml rather than the input.
			Node n = net.newNode();
			n.createFromXML("../test/files/node1.xml");
			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test3.out")));
			n.toXML(out, 0, true, null);
			out.close();

			XMLCmp a = new XMLCmp("../test/files/node1_full.xml",1);
			XMLCmp b = new XMLCmp ("../test/test3.out",2);

			return a.compare(b);
		}
		else if(test.equals("test4"))
		{
			// Same expansion check as test3, for node2.xml against node2_full.xml.
			Node n = net.newNode();
			n.createFromXML("../test/files/node2.xml");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test4.out")));
			n.toXML(out, 0, true, null);
			out.close();

			XMLCmp a = new XMLCmp("../test/files/node2_full.xml",1);
			XMLCmp b = new XMLCmp ("../test/test4.out",2);

			return a.compare(b);
		}
		else if(test.equals("test5"))
		{
			// Builds a node entirely in code, with a firewall and a DNS service, and expects its
			// expanded XML to equal newnode.xml.
			Node n = net.newNode();

			FirewallService fw;
			DNSService dnsSer;

			n.setNodeName("Simon");
			n.setStringVar("interface_1","rl0");
			n.setStringVar("interface_1_ip","192.168.2.92");
			n.setStringVar("interface_2","rl1");
			n.setStringVar("interface_2_ip","192.168.15.92");
			n.setStringVar("net_num_2","192.168.15.0");
			n.setStringVar("net_mask_2","255.255.255.0");
			// The variables set on the node are referenced by name with a leading $ in the rule
			// and construct values below; they are stored here as strings and not evaluated.
			n.setStringVar("id_base","1000");
			fw = n.newFWService(manager);

			FirewallConstruct allowLoopback;

			allowLoopback = fw.newSerConstruct(
				"Control local interfaecs",
				"Traffic over local interfaces");
			// Each construct sets its own local_id_base as an offset from id_base (+0, +1000,
			// +2000, +3000), and its rules set ids relative to that base.
			allowLoopback.setStringVar("local_id_base","$id_base");

			FirewallRule allLoopBoth = allowLoopback.newRule(
				"Loopback stuff",
				"Let loopback comms through");

			allLoopBoth.setStringVar("id","$local_id_base");
			allLoopBoth.setIntVar("action",1);
			allLoopBoth.setIntVar("protoType",13);
			allLoopBoth.setIntVar("src_type",16);
			allLoopBoth.setIntVar("dst_type",16);
			allLoopBoth.setStringVar("via_intf","lo0");

			FirewallRule interface1Spoofing = allowLoopback.newRule(
				"Spoofing on interface 1",
				"Prevent IP packets not from out local subnet into the first interface");
			// The id value is the literal string "$local_id_base+2" and not a number computed in
			// this method.
			interface1Spoofing.setStringVar("id","$local_id_base+2");
			interface1Spoofing.setIntVar("action",0);
			interface1Spoofing.setIntVar("protoType",13);
			interface1Spoofing.setIntVar("src_type",17);
			// $net_num and $net_mask are not set on this node, unlike $net_num_2 and $net_mask_2
			// below.
			interface1Spoofing.setStringVar("src_addr","$net_num");
			interface1Spoofing.setStringVar("src_mask","$net_mask");
			interface1Spoofing.setBoolVar("src_negate",true);
			interface1Spoofing.setIntVar("dst_type",16);
			interface1Spoofing.setStringVar("via_intf","$interface_1");
			interface1Spoofing.setIntVar("direction",19);

			FirewallRule interface2Spoofing = allowLoopback.newRule(
				"Spoofing on interface 2",
				"Prevent IP packets not from out local subnet into the second interface");
			interface2Spoofing.setStringVar("id","$local_id_base+4");
			interface2Spoofing.setIntVar("action",0);
			interface2Spoofing.setIntVar("protoType",13);
			interface2Spoofing.setIntVar("src_type",17);
			interface2Spoofing.setStringVar("src_addr","$net_num_2");
			interface2Spoofing.setStringVar("src_mask","$net_mask_2");
			interface2Spoofing.setBoolVar("src_negate",true);
			interface2Spoofing.setIntVar("dst_type",16);
			interface2Spoofing.setStringVar("via_intf","$interface_2");
			interface2Spoofing.setIntVar("direction",19);

			FirewallConstruct allowOutgoing;

			allowOutgoing = fw.newSerConstruct(
				"Allow all outgoing traffic",
				"Outgoing traffic from us is fine");
			allowOutgoing.setStringVar("local_id_base","$id_base+1000");

			FirewallRule allowOutgoing1 = allowOutgoing.newRule(
				"Outgoing connection are all fine on interface 1",
				"This machine can connect out to anywhere via interface 1");
			allowOutgoing1.setStringVar("id","$local_id_base");
			allowOutgoing1.setIntVar("action",1);
			allowOutgoing1.setIntVar("protoType",13);
			allowOutgoing1.setIntVar("src_type",17);
			allowOutgoing1.setStringVar("src_addr","$interface_1_ip");
			allowOutgoing1.setStringVar("src_mask","255.255.255.255");
			allowOutgoing1.setIntVar("dst_type",16);
			allowOutgoing1.setStringVar("via_intf","$interface_1");
			allowOutgoing1.setIntVar("direction",20);

			FirewallRule allowOutgoing2 = allowOutgoing.newRule(
				"Outgoing connection are all fine on interface 2",
				"This machine can connect out to anywhere via interface 2");
			allowOutgoing2.setStringVar("id","$local_id_base+2");
			allowOutgoing2.setIntVar("action",1);
			allowOutgoing2.setIntVar("protoType",13);
			allowOutgoing2.setIntVar("src_type",17);
			allowOutgoing2.setStringVar("src_addr","$interface_2_ip");
			allowOutgoing2.setStringVar("src_mask","255.255.255.255");
			allowOutgoing2.setIntVar("dst_type",16);
			allowOutgoing2.setStringVar("via_intf","$interface_2");
			allowOutgoing2.setIntVar("direction",20);

			FirewallConstruct allowIncomming;

			allowIncomming = fw.newSerConstruct(
				"Incomming connection setups",
				"Allowing the following connection requests in");
			allowIncomming.setStringVar("local_id_base","$id_base+2000");

			FirewallRule aiDNS1 = allowIncomming.newRule(
				"Incomming DNS queries are OK",
				"DNS queries on port 53 incomming on interface 1");
			aiDNS1.setStringVar("id","$local_id_base");
			aiDNS1.setIntVar("action",1);
			aiDNS1.setIntVar("protoType",15);
			aiDNS1.setStringVar("protoName","udp");
			aiDNS1.setIntVar("src_type",16);
			aiDNS1.setIntVar("dst_type",17);
			aiDNS1.setStringVar("dst_addr","$interface_1_ip");
			aiDNS1.setStringVar("dst_mask","255.255.255.255");
			aiDNS1.setStringVar("dst_port_type","set");
			// One Vector holding the single port "53" is created here and the same instance is
			// handed to both DNS rules.
			Vector dnsPorts = new Vector();
			dnsPorts.addElement("53");
			aiDNS1.setVectorVar("dst_ports",dnsPorts);
			aiDNS1.setStringVar("recv_intf","$interface_1");
			aiDNS1.setIntVar("direction",19);

			FirewallRule aiDNS2 = allowIncomming.newRule(
				"Incomming DNS queries are OK",
				"DNS queries on port 53 incomming on interface 2");
			aiDNS2.setStringVar("id","$local_id_base+2");
			aiDNS2.setIntVar("action",1);
			aiDNS2.setIntVar("protoType",15);
			aiDNS2.setStringVar("protoName","udp");
			aiDNS2.setIntVar("src_type",16);
			aiDNS2.setIntVar("dst_type",17);
			aiDNS2.setStringVar("dst_addr","$interface_2_ip");
			aiDNS2.setStringVar("dst_mask","255.255.255.255");
			aiDNS2.setStringVar("dst_port_type","set");
			aiDNS2.setVectorVar("dst_ports",dnsPorts);
			aiDNS2.setStringVar("recv_intf","$interface_2");
			aiDNS2.setIntVar("direction",19);

			FirewallConstruct finalConstruct;

			finalConstruct = fw.newSerConstruct(
				"Final rules",
				"Final firewall rules");
			finalConstruct.setStringVar("local_id_base","$id_base+3000");

			FirewallRule lastAllow = finalConstruct.newRule(
				"Allow established packets to pass",
				"Packets with TCP ACK or RST but no SYN");
			lastAllow.setStringVar("id","$local_id_base");
			lastAllow.setIntVar("action",1);
			lastAllow.setIntVar("protoType",15);
			lastAllow.setStringVar("protoName","tcp");
			lastAllow.setIntVar("src_type",16);
			lastAllow.setIntVar("dst_type",16);
			lastAllow.setBoolVar("ops_established",true);

			FirewallRule lastBlock = finalConstruct.newRule(
				"Just deny everything else", 
				"Drop any other packets straight to the floor and log");
			// This rule's id is the fixed string "60000" instead of being relative to
			// local_id_base.
			lastBlock.setStringVar("id","60000");
			lastBlock.setBoolVar("log",true);
			lastBlock.setIntVar("action",0);
			lastBlock.setIntVar("protoType",13);
			lastBlock.setIntVar("src_type",16);
			lastBlock.setIntVar("dst_type",16);

			dnsSer = n.newDNSService(manager);
			dnsSer.setStringVar("root_domain","toons.foo.net");
			// The name server value combines $this with $root_domain, and the forward SOA below
			// reuses it through $NS.
			dnsSer.setStringVar("NS","$this.$root_domain");
			dnsSer.setStringVar("network_1","192.168.2");
			dnsSer.setStringVar("network_2","192.168.15");
			// Four master zones are declared, each given a zone name and a database file name; two
			// file names depend on the network_1 and network_2 variables set just above.
			dnsSer.newZone("$root_domain","master","db.$root_domain");
			dnsSer.newZone("2.168.192.in-addr.arpa","master","db.$network_1");
			dnsSer.newZone("15.168.192.in-addr.arpa","master","db.$network_2");
			dnsSer.newZone("0.0.127.in-addr.arpa","master","db.127.0.0");
			DNSConstruct fwlookups = dnsSer.newSerConstruct(
				"Forward Lookups",
				"Name to IP lookups");
			// The forward SOA is created on the "Forward Lookups" construct, which the two
			// function constructs below point back to by name.
			DNSSOA fwlookupSOA = fwlookups.newFwdSOA(
				"$root_domain",
				"$NS",
				"db.$root_domain");
			fwlookupSOA.setStringVar("adminmail","root.$this.$root_domain");
			fwlookupSOA.newResRec(1,"@","$this.$root_domain");
			fwlookupSOA.newResRec(2,"localhost","127.0.0.1");
			fwlookupSOA.newResRec(2,"jim","192.168.15.250");
			fwlookupSOA.newResRec(2,"sooty","192.168.15.150");
			fwlookupSOA.newResRec(2,"sweep","192.168.15.50");
			fwlookupSOA.newResRec(2,"tigger","192.168.2.212");
			fwlookupSOA.newResRec(2,"newt","192.168.2.123");

			// Rather than holding its own records, this construct is turned into a call of
			// GenReverseSOA whose source is the "Forward Lookups" construct of this node; the
			// call's parameters are set on the returned CallFunction.
			CallFunction rv = dnsSer.newSerConstruct("Reverse Lookups 2.0","IP to name lookups for 192.168.2.0/24").setAsFunction(
			"DNS::Functions:GenReverseSOA",
			"DNS::ServiceConstruct:$this/Forward Lookups",
			"");

			rv.setParameter("dbfile","db.$network_1");
			rv.setParameter("with_net","$network_1");

			// Same call for the second network, differing only in the construct name and the
			// dbfile and with_net parameters.
			CallFunction rv2 = dnsSer.newSerConstruct("Reverse Lookups 15.0",
				"IP to name lookups for 192.168.15.0/24").setAsFunction(
			"DNS::Functions:GenReverseSOA",
			"DNS::ServiceConstruct:$this/Forward Lookups",
			"");

			rv2.setParameter("dbfile","db.$network_2");
			rv2.setParameter("with_net","$network_2");


			(new TransformController("../transforms/")).readTransforms();
			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test5.out")));
			n.toXML(out, 0, true, null);
			out.close();


			XMLCmp a = new XMLCmp("../test/files/newnode.xml",1);
			XMLCmp b = new XMLCmp ("../test/test5.out",2);
	
			return a.compare(b);
		}
		else if(test.equals("test6"))
		{
			// Skeleton test: creates one of each element kind with empty names and values and
			// expects the non-expanded output to equal skele.xml.
			Node n = net.newNode();

			FirewallService fw;
			DNSService dnsSer;
			FirewallConstruct fwCon;
			DNSConstruct dnsCon;

			fw = n.newFWService(manager);
			fwCon = fw.newSerConstruct("A","");
			fwCon.newRule("","");

			dnsSer = n.newDNSService(manager);
			dnsCon = dnsSer.newSerConstruct("B","");
			dnsCon.newFwdSOA("","","");
			dnsCon.newRevSOA("","","");
			dnsSer.newZone("","","");
			// Construct C is set as an external reference to a named loopback construct, and D as
			// a function call, so both alternatives to plain content appear in the skeleton.
			dnsSer.newSerConstruct("C","").setAsExternalReference("DNS::ExternalConstruct:Loopback");
			dnsSer.newSerConstruct("D","").setAsFunction(
				"DNS::Functions:GenReverseSOA",
				"DNS::ServiceConstruct:$this/B",
				"").setParameter("dbfile","db.123.123.123");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test6.out")));
			n.toXML(out, 0, false, null);
			out.close();

			XMLCmp a = new XMLCmp("../test/files/skele.xml",1);
			XMLCmp b = new XMLCmp ("../test/test6.out",2);

			return a.compare(b);
		}
		else if(test.equals("test7"))
		{
			// Loads a single translator file from the fixtures directory instead of reading a
			// whole transforms directory, then looks the translator up by its full name.
			TransformController tr = new TransformController("../test/files/");

			tr.addTranslator("tsttrans.xml");
			ServiceTranslator transTst = tr.getTranslatorByName("Firewall::Translator:TEST7-8");

			Node n = net.newNode();
			n.createFromXML("../test/files/node3.xml");

			// rule_base is set after loading node3.xml and before validation; tests 7, 8 and 11
			// set it, and test9 does not.
			n.setStringVar("rule_base","1000");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test7.out")));
			// The report is wrapped between TEST_ROOT and a closing </Test> so the file forms one
			// XML document whose prefixes are declared.
			out.println(TEST_ROOT);
			// Validates the node's first service; with the last flag false the reference is
			// restres.xml, while test8 passes true and compares against rest_full.xml.
			transTst.validateTranslation((Service)n.getServices().elementAt(0),out,false);
			out.println("</Test>");
			out.close();

			XMLCmp a = new XMLCmp("../test/files/restres.xml",1);
			XMLCmp b = new XMLCmp ("../test/test7.out",2);

			return a.compare(b);
		}
		else if(test.equals("test8"))
		{
			TransformController tr = new TransformController("../test/files/");

			tr.addTranslator("tsttrans.xml");
			ServiceTranslator transTst = tr.getTranslatorByName("Firewall::Translator:TEST7-8");

			Node n = net.newNode();
			n.createFromXML("../test/files/node3.xml");

			n.setStringVar("rule_base","1000");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test8.out")));
			out.println(TEST_ROOT);
			transTst.validateTranslation((Service)n.getServices().elementAt(0),out,true);
			out.println("</Test>");
			out.close();

			XMLCmp a = new XMLCmp("../test/files/rest_full.xml",1);
			XMLCmp b = new XMLCmp ("../test/test8.out",2);

			return a.compare(b);
		}
		else if(test.equals("test9"))
		{
			TransformController tr = new TransformController("../test/files/");

			tr.addTranslator("tsttrans2.xml");

			// Uses a different translator file and name than tests 7 and 8.
			ServiceTranslator transTst = tr.getTranslatorByName("Firewall::Translator:TEST9");

			Node n = net.newNode();
			n.createFromXML("../test/files/node3.xml");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test9.out")));
			out.println(TEST_ROOT);
			// Checks the node's second service instead of the first, with the flag true, against
			// rest_dns.xml.
			transTst.validateTranslation((Service)n.getServices().elementAt(1),out,true);
			out.println("</Test>");
			out.close();

			XMLCmp a = new XMLCmp("../test/files/rest_dns.xml",1);
			XMLCmp b = new XMLCmp ("../test/test9.out",2);

			return a.compare(b);
		}
		else if(test.equals("test10"))
		{
			Node n = net.newNode();

			n.createFromXML("../test/files/node4.xml");

			// The output file is created and closed empty; the node is printed to standard output
			// instead, no comparison is made, and the method returns false.
			PrintStream a = new PrintStream(new FileOutputStream(new File("../test/test10.out")));
			a.close();
			n.toXML(System.out,0,true, null);
			return false;
		}
		else if(test.equals("test11"))
		{
			// Same report flow as test8 with another translator and node5.xml, compared against
			// restcoun.xml.
			TransformController tr = new TransformController("../test/files/");

			tr.addTranslator("tsttrans3.xml");
			ServiceTranslator transTst = tr.getTranslatorByName("Firewall::Translator:TEST11");

			Node n = net.newNode();
			n.createFromXML("../test/files/node5.xml");

			n.setStringVar("rule_base","1000");

			PrintStream out = new PrintStream(new FileOutputStream(new File("../test/test11.out")));
			out.println(TEST_ROOT);
			transTst.validateTranslation((Service)n.getServices().elementAt(0),out,true);
			out.println("</Test>");
			out.close();

			XMLCmp a = new XMLCmp("../test/files/restcoun.xml",1);
			XMLCmp b = new XMLCmp ("../test/test11.out",2);

			return a.compare(b);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Loads every transform, reads mylan.xml from ../example/ into a LAN built on the shared
	 * manager, and prints the expanded XML of the node named "bill" when one exists. The args
	 * parameter is not read.
	 */
	public void demo(String[] args) throws Exception
	{
		TransformController tr = new TransformController("../transforms/");
		tr.readTransforms();

		LAN mylan = new LAN(manager,"../example/");

		mylan.createFromXML("mylan.xml");

		Node bill = mylan.findNodeByName("bill");
		
		// When no node of that name is found, nothing is printed.
		if(bill != null)
		{
			bill.toXML(System.out,0,true, null);
		}
	}

	public static void main(String[] args) throws Exception
	{
		NetManTest n = new NetManTest(args);

		// Exactly one argument runs the named test and prints a success or failure banner on
		// standard error; zero or several arguments run demo.
		if(args.length == 1)
		{
			if(n.executeTest())
			{
				System.err.println("******* TEST COMPLETED SUCCESSFULLY *******\n");
			}
			else
			{
				System.err.println("******* TEST FAILED! *******\n");
			}
		}
		else
		{
			n.demo(args);
		}
	}
}
