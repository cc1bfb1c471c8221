package jalmeto.simulator.packet;

import java.math.BigInteger;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
* ValidIpNumberDocument is an object inherited from the
* PlainDocument class.
*
* ValidIpNumberDocument keeps the text as a fixed 15 character
* IP address (four 3 character octets separated by periods):
*	- only digits, periods and spaces are accepted
*	- a pasted address must contain 0 or 3 periods
*	- an octet greater than 255 is cleared
*/

public class ValidIpNumberDocument extends PlainDocument {
	
	/**
	 * Mirror of the shown text: octets at 0-2, 4-6, 8-10 and 12-14, periods at 3, 7 and 11. Each
	 * edit changes this first, then the text is rewritten from it.
	 */
	char[] buffer = {' ',' ',' ',' ',
			' ',' ',' ',' ',			
			' ',' ',' ',' ',
			' ',' ',' '};
	/**
	 * The caret is set on this field after each edit, so it should be the field this document is
	 * installed in.
	 */
	JTextField jTextField;


	public ValidIpNumberDocument(JTextField jTextField){

		this.jTextField = jTextField;

	}

	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException{

		int lenPeriod = 0;
		
		// check if string is null of not
		if (str == null){
			return;
		}
		// check for valid chars in str
		for ( int i = 0; i < str.length(); i++){
			if ( str.charAt( i ) == '.'){
				lenPeriod ++;
			}
			// Digits and periods pass, and spaces are let through too; any other char drops the
			// whole insert without notice.
			if (!((('0' <= (str.charAt(i))) &&
				   ((str.charAt(i)) <= '9' )) ||
				   ((str.charAt(i)) == '.' ))  &&
				   (str.charAt(i) != ' '))  {
				return;
			}
		}

		// only allow 3 periods & 4 numbers
		if (!(lenPeriod == 3 || lenPeriod == 0)) {
			// A partial address such as "10.0" is dropped without notice.
			return;
		}

		//remove spaces
		str = str.trim();
		
		String strX = "";
		// pad each octet of a full address to 3 chars
		for ( int pos1 = 0, pos2 = 0; (pos2 >= 0) && (lenPeriod == 3);){
			pos2 = str.indexOf('.',pos1);
			if ( pos2 >= 0){
				String str2 = str.substring(pos1,pos2);
				// make it 3 chars long if it is zero length
				if (str2.length() == 0) str2 = "   ";
				// make it 3 chars long if it is 1 char long
				if (str2.length() == 1) str2 = "  "+str2;				
				// make it 3 chars long if it is 2 chars long
				if (str2.length() == 2) str2 = " "+str2;				
				strX = strX + str2 + ".";
				pos1 = pos2+1;
			} else {
				String str2 = str.substring(pos1);
				// make it 3 chars long if it is zero length
				if (str2.length() == 0) str2 = "   ";
				// make it 3 chars long if it is 1 char long
				if (str2.length() == 1) str2 = "  "+str2;				
				// make it 3 chars long if it is 2 chars long
				if (str2.length() == 2) str2 = " "+str2;				
				strX = strX + str2;
			}
		}
		
		if(lenPeriod==3 )str = strX;

		// check length of string to see if position to be inserted
		// can fit into buffer
		String text = getText(0,getLength());
		String strTmp = "";
		for (int i = 0; i < text.length(); i++){
			if (text.charAt(i) != ' ' && text.charAt(i) != '.') strTmp = strTmp + text.charAt(i);
		}
		// Only the digits in the current text count toward this limit: its periods stand in their
		// own slots, so a blank field takes a full address as an empty one does.
		if ( (strTmp.length() + str.length()) > 15) {
			return;
		}

		String digits = "";
		String text2 = getText (0,getLength());
		// The buffer goes in front of the current text, so the first 15 chars read below are the
		// buffer; text2 keeps the old text for the restore.
		super.insertString(0,new String(buffer),a);

		String str13 = getText(0,15);
		// collect the digits of the current text
		for (int i = 0; i < str13.length(); i++){
			if ( (str13.charAt(i) != '.') && (str13.charAt(i) != ' ')) {
				digits = digits + str13.charAt(i);
			}
		}

		// check to make sure the digits form a number
		if (digits.length() != 0) {
			try {
				BigInteger num = new BigInteger(digits);
			} catch (Exception e) {
				super.remove(0,getLength());
				super.insertString(0,text2,a);
				return;
			}
		}

		// store current string to buffer
		for (int i = 0; i < str13.length(); i++){
			buffer[i] = str13.charAt(i);
		};
	
		int caretPos = offs;
		// insert new string into buffer, up to its last slot
		switch (offs){
			
			case (0) :
			case (4) :

			case (8) :
			case (12)	:
		
				// Each case writes str into the first blank slot of the octet holding offs; a full
				// octet takes nothing.
				if (buffer[offs] == ' '){
					for (int i = 0; i < str.length() && offs+i < buffer.length; i++){
						buffer[offs+i] = str.charAt(i);
					
					}
					
				} else if (buffer[offs+1] == ' '){
					for (int i = 0; i < str.length() && offs+i+1 < buffer.length; i++){
						buffer[offs+i+1] = str.charAt(i);
					
					}
					
				} else if (buffer[offs+2] == ' ') {
					// Filling the last slot of an octet moves the caret past the period to the
					// next octet.
					for (int i = 0; i < str.length() && offs+i+2 < buffer.length; i++){
						buffer[offs+i+2] = str.charAt(i);
						if (offs == 0) caretPos = 4; //adjust position with period
						if (offs == 4) caretPos = 8; //adjust position with period
						if (offs == 8) caretPos = 12; //adjust position with period
					
					}
				}

				break;
		
			case (1) :
			case (5) :
			case (9) :
			case	(13) :
				
				if (buffer[offs-1] == ' '){
					for (int i = 0; i < str.length() && offs+i-1 < buffer.length; i++){
						buffer[offs+i-1] = str.charAt(i);
					
					}					
				} else if (buffer[offs] == ' '){
					for (int i = 0; i < str.length() && offs+i < buffer.length; i++){
						buffer[offs+i] = str.charAt(i);
					}
				} else if (buffer[offs+1] == ' '){
					for (int i = 0; i < str.length() && offs+i+1 < buffer.length; i++){
						buffer[offs+i+1] = str.charAt(i);
					}
					if (offs == 1) caretPos = 4; //adjust position with period
					if (offs == 5) caretPos = 8; //adjust position with period
					if (offs == 9) caretPos = 12; //adjust position with period
				}
																	
				break;
			case (2)  :
			case (6)  :
			case (10) :
			case (14) : 

				if (buffer[offs-2] == ' '){
					for (int i = 0; i < str.length() && offs+i-2 < buffer.length; i++){
						buffer[offs+i-2] = str.charAt(i);
					}					
				} else if (buffer[offs-1] == ' '){
					for (int i = 0; i < str.length() && offs+i-1 < buffer.length; i++){
						buffer[offs+i-1] = str.charAt(i);
					}					
				} else if (buffer[offs] == ' '){
					for (int i = 0; i < str.length() && offs+i < buffer.length; i++){
						buffer[offs+i] = str.charAt(i);
					}
					if (offs == 2) caretPos = 4; //adjust position with period
					if (offs == 6) caretPos = 8; //adjust position with period
					if (offs == 10) caretPos = 12; //adjust position with period
				}
				
				break;
		

			// An offset on a period, or 15 at the end, writes into the octet just before it.
			case (3) :
			case (7) :
			case (11) :
			case(15) :
				if (buffer[offs-3] == ' '){
					for (int i = 0; i < str.length() && offs+i-3 < buffer.length; i++){
						buffer[offs+i-3] = str.charAt(i);
					}					
				} else if (buffer[offs-2] == ' '){
					for (int i = 0; i < str.length() && offs+i-2 < buffer.length; i++){
						buffer[offs+i-2] = str.charAt(i);
					}					
				} else if (buffer[offs-1] == ' '){
					for (int i = 0; i < str.length() && offs+i-1 < buffer.length; i++){
						buffer[offs+i-1] = str.charAt(i);
					}
					if (offs == 3) caretPos = 4; //adjust position with period
					if (offs == 7) caretPos = 8; //adjust position with period
					if (offs == 11) caretPos = 12; //adjust position with period
				}
			
				break;
		}				

		// put periods into buffer
		buffer[3] = '.';
		// A multi-char write can run over the period slots, so they are put back after every
		// insert.
		buffer[7] = '.';
		buffer[11] = '.';

		// check to make sure there are no values > 255				
		try{
			// An octet over 255 is blanked and the caret returns to offs. A blank octet fails to
			// parse and is left as is.
			int num = Integer.valueOf(new String (buffer,0,3)).intValue();
			if (num > 255){
				buffer[0] = ' ';
				buffer[1] = ' ';
				buffer[2] = ' ';
				caretPos = offs;
			}

		} catch (Exception e){
			// octet is not a number; leave it as is
		}
				
		try{
			int num2 = Integer.valueOf(new String(buffer,4,3).trim()).intValue();
			if (num2 > 255){
				buffer[4] = ' ';
				buffer[5] = ' ';
				buffer[6] = ' ';
				caretPos = offs;
			}
			

		} catch (Exception e){
			// octet is not a number; leave it as is
		}

		
		try{
			int num3 = Integer.valueOf(new String(buffer,8,3).trim()).intValue();
			if (num3 > 255){
				buffer[8] = ' ';
				buffer[9] = ' ';
				buffer[10] = ' ';
				caretPos = offs;
			}

			
		} catch (Exception e){
			// octet is not a number; leave it as is
		}

		String str3 = new String(buffer,12,3);
		try{
			
			int num4 = Integer.valueOf( str3.trim()).intValue();
			if (num4 > 255){
				buffer[12] = ' ';
				buffer[13] = ' ';
				buffer[14] = ' ';
				caretPos = offs;
			}

			
		} catch (Exception e){
			// octet is not a number; leave it as is
		}
				

		// get ready to display everything		
		String str4 = String.copyValueOf(buffer);
		// The whole text is replaced by the buffer, so the document stays 15 chars long.
		super.remove(0,getLength());
		super.insertString(0,str4,a);
		
		jTextField.setCaretPosition(caretPos);
	}




	/**
	 * Only digits in the range are blanked; spaces and periods stay, so the text keeps its 15
	 * chars and periods.
	 */
	public void remove(int offs, int len) throws BadLocationException{
				
		// remove from buffer
		for (int i = 0; i < len; i++){
			if (( buffer[offs+i] == ' ') || (buffer[offs+i] == '.') ) {
			} else {
				buffer[offs+i] = ' ';
			}
		}
		
		try{
			super.remove(0,15);
		} catch (Exception e){
			// ignored; the buffer is written back below
		}finally{
			
			// put into the text field
			super.insertString(0,new String(buffer),null);
			// At an octet start, or on a second slot whose first two slots are blank, the caret
			// goes one right; otherwise it stays at offs.
			if (offs == 0 || offs == 4 ||
				offs == 8 || offs ==12){
				jTextField.setCaretPosition(offs+1);
			} else if ( (offs == 1 || offs == 5 ||
					offs == 9 || offs == 13) &&
					(buffer[offs] == ' ') &&
					(buffer[offs-1] == ' ')){
				jTextField.setCaretPosition(offs+1);				

			} else {
				jTextField.setCaretPosition(offs);
			}
		}
	}
}
