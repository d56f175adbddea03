/*
 * Declares an empty class with no fields or methods.
 */
package ca.cyderel.view;

public class ProfileView {
	
}
