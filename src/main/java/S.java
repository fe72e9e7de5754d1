import java.io.InputStream;

public class S {
	// Data sits at the jar's root; a name without '/' resolves there too, from the default package.
	public static InputStream r(String n) {
		return S.class.getResourceAsStream(n);
	}
	public static void r(InputStream i) throws Exception {
		i.close();
	}
	// The next line without its "\n" or "\r\n".
	public static String nl(InputStream i) throws Exception {
		StringBuffer b=new StringBuffer();
		int c;
		while ((c=i.read())!=-1 && c!='\n') if (c!='\r') b.append((char)c);
		return b.toString();
	}
	// 0 at or past the end, so a reader may look one character beyond the last ';'.
	public static int gc(String s, int i) {
		return i<s.length() ? s.charAt(i) : 0;
	}
}
