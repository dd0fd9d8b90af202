/*
 * Holds one Number Target puzzle: its four starting numbers and target.
 */
package com.selmerel.app;

// One Number Target problem.
public class Games3$Puzzle {
    public java.util.List<Integer> nums;
    public int target;
    public Games3$Puzzle() { nums = new java.util.ArrayList<>(); }
}
