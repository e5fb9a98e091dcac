# Sets up an interpreter for the scripting commands: the Java package, the OMU commands of
# OMUTclExtension, and OMBCC, which changes the current context in the design repository.
package require java
java::load oracle.owb.scripting.OMUTclExtension
[java::getinterp] createCommand OMBCC [java::new oracle.owb.scripting.commands.OMBCCCmd]
