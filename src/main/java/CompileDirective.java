/**
 * Holds three compile-time boolean flags, which javac inlines wherever other code reads them.
 */
interface CompileDirective
{
	public static final boolean
		MAKE_APPLET = true,
		DEBUG = false,
		MAKE_NETSCAPE = false;
}
