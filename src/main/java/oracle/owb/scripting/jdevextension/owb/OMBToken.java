/*
 * One token of an OMB+ script as the IDE's editor colours it.
 */
package oracle.owb.scripting.jdevextension.owb;

public interface OMBToken
{
	int getKind();

	String getImage();

	int getLength();

	int getBeginLine();

	int getBeginColumn();

	int getEndLine();

	int getEndColumn();
}
