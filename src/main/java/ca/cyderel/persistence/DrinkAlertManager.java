/*
 * An empty public class with no fields or methods.
 */
package ca.cyderel.persistence;

public class DrinkAlertManager
{
}
