/* Stand-in for the DorviTor host: the description of a space; this stand-in keeps none. */
package org.dorvitor.layer0.meta;

public interface ISpaceMeta
{
}
