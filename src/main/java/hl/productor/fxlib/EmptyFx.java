/*
 * Declares an empty class in this package, with no fields or methods.
 */
package hl.productor.fxlib;

public class EmptyFx 
{
}
