// Fixed-point number: integer part above 10 fraction bits, bit 30 holds the sign
public final class Fixed {
	/**
	 * Bits 0 to 9 hold 1024ths and bits 10 to 29 the magnitude, so values use sign and magnitude,
	 * not two's complement.
	 */
	private long bits;


	static {
	     fromInt(0L);
	     fromInt(1L);
	parse("0.500");
	parse("1.500");
	fromInt(1L + -2L);
	 }
	 
	public Fixed()
	   {
	     super();
	 
	    bits = 0L;
	   }
	 
	private Fixed(long paramLong)
	   {
	     super();
	 
	     // For -3 the magnitude 3 becomes 3072 and bit 30 is set; magnitudes above 2^20 - 1 spill
	     // into bit 30 and beyond.
	     long negative = 0L;
	     if (paramLong < 0L) {
	       negative = 1L;
	       paramLong = -paramLong;
	     }
	     bits = (paramLong << 10);
	     bits |= negative << 30L;
	   }
	 
	private Fixed(String str)
	   {
	     super();
	     boolean negative = false;
	     String intString = "0";
	     String fracString = "0";
	     char ch;
	     int i = 0;
	     // An empty string throws StringIndexOutOfBoundsException here; a leading '-' is only
	     // noted and skipped.
	     if ((ch = str.charAt(i)) == '-') {
	       negative = true;
	       i++;
	     }
	     for (; i < str.length(); i++) {
	       ch = str.charAt(i);
	       if (ch == '.'){
	    	   i++;
	    	    break;
	       }
	       if ((ch != '0') && (ch != '1') && (ch != '2') && (ch != '3') && (ch != '4') && (ch != '5') &&
	         (ch != '6') && (ch != '7') && (ch != '8') && (ch != '9')) {
	         throw new NumberFormatException();
	       }
	       // The first digit replaces the starting "0", so "2" gives "2" rather than "02", while a
	       // lone "." yields integer part 0.
	       if (intString.equals("0")) {
	         intString = String.valueOf(ch);
	       }
	       else
	       {
	         intString = new StringBuffer().append(intString).append(ch).toString();
	       }
	     }
	     // at most three fraction digits are read
	     int count = 0;
	     for (; i < str.length(); i++) {
	       ch = str.charAt(i);
	       if ((ch != '0') && (ch != '1') && (ch != '2') && (ch != '3') && (ch != '4') && (ch != '5') &&
	         (ch != '6') && (ch != '7') && (ch != '8') && (ch != '9')) {
	         throw new NumberFormatException();
	       }
	       if (fracString.equals("0")) {
	         fracString = String.valueOf(ch);
	       }
	       else
	       {
	         fracString = new StringBuffer().append( fracString).append(ch).toString();
	       }
	       count++;
	       if (count == 3) {
	         break;
	       }
	     }
	     // Pads the fraction to thousandths: "0.5" becomes 500, stored as 500 * 1024 / 1000 = 512
	     // 1024ths, so "1.500" is (1 << 10) | 512 = 1536.
	     for (; count < 3; count++) {
	       fracString = new StringBuffer().append(fracString).append(0).toString();
	     }
	     // For "-2.25" the integer 2 becomes 2048, padded fraction 250 becomes 256, and the sign
	     // adds bit 30.
	     bits = (Long.parseLong(intString) << 10);
	
	     // The fraction field holds 1024ths, as mul expects: thousandths 0 to 999 give 0 to 1022.
	     bits |= (Long.parseLong(fracString) << 10) / 1000L & 0x3FF;
	     bits |= (((negative ? 1 : 0) << 30) & 0x7FFFFFFF);
	   }
	 
	public static Fixed fromInt(long value)
	   {
	     Fixed localFixedPoint = new Fixed(value);
	 
	     return localFixedPoint;
	   }
	 
	public static Fixed parse(String text)
	   {
	     Fixed localFixedPoint = new Fixed(text);
	 
	     return localFixedPoint;
	   }
	
	public final int toInt(){
	// Drops the fraction, truncating toward zero: 1536 gives 1, and -1.5 gives -1.
	int i = (int)bits >> 10 & 0xfffff;
	if (isNegative(this))
     i = -i;
	return i;
	}
	
	public final String toString(){
	String str1 = "";
	if (isNegative(this))
     str1 = "-";
	// The 1024ths are printed as thousandths: 512 gives 500.
	long frac = (bits & 0x3ff) * 1000L >> 10;
	String str2 = new StringBuffer().append(str1).append( String.valueOf(bits >> 10 & 0xfffff)).append(".").toString();
	 // Left-pads the thousandths to three digits, so 5 prints as "005".
	 if (frac < 10L) {
 		str2 = new StringBuffer().append(str2).append("00").append(String.valueOf(frac)).toString();
    }
    else {
    	if (frac < 100L)
    		str2 = new StringBuffer().append(str2).append("0").append(String.valueOf(frac)).toString();
    	else
    		str2 = new StringBuffer().append(str2).append( String.valueOf(frac)).toString();
    }
    // Removing two characters leaves one fraction digit, truncated: 1536 gives "1.500", then
    // "1.5".
    return str2.substring(0, str2.length() - 2);
	}
	
	public static Fixed mul(Fixed a, Fixed b){
	long res = 0;
	// Masking drops the sign bit, so only magnitudes multiply; the shift removes the extra 10
	// fraction bits, as in 1.5 times 1.5: 1536 * 1536 >> 10 = 2304, or 2.25.
	res = (a.bits & 0x3fffffffL) * (b.bits & 0x3fffffffL) >> 10L & 0x3fffffffL;
	boolean aNeG = isNegative(a);
	boolean bNeG = isNegative(b);

	// The sign is set only when exactly one factor is negative and the product is nonzero, so zero
	// never carries a sign.
	if (((aNeG) && (!bNeG)) || ((!aNeG) && (bNeG)))
       if (res != 0)
         res |= 1073741824L;
     Fixed localFixedPoint = new Fixed();
     localFixedPoint.bits = res;


     return localFixedPoint;
	} 
	
	private static boolean isNegative(Fixed a){
		if ((a.bits >> 30 & 1L) == 1)
			return true;
		else return false;
	}
	
}
