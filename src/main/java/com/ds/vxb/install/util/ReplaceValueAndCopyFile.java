/*
 * Command-line tool that replaces a value in a text file and puts the result at a target location.
 * main reads the arguments and picks a target file, defaulting to a config folder under
 * GATEWAY_HOME and to the source file's name. If the target already exists it becomes the file to
 * edit; otherwise the original file is edited. replaceAll or replaceSingle writes the edited lines
 * to a sibling file named with a trailing "1". main then either copies that temporary file to the
 * target and deletes it, or swaps it in for the existing target.
 */
package com.ds.vxb.install.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * args[0]: old value
 * args[1]: new value
 * args[2]: old file path
 * args[3]: old file name
 * args[4]: new file path
 * args[5]: new file name
 * args[6]: work function
 *
 */

public class ReplaceValueAndCopyFile {

    public static void main(String[] args) {

        String oldValue = args[0];
        String newValue = args[1];
        String oldFilePath = args[2];
        String oldFileName = args[3];
        String newFilePath = "";
        String newFileName = "";
        String replaceMode = "";

        // Paths are joined with the platform's separator.
        File oldFile = new File(oldFilePath + File.separator + oldFileName);
        File output = new File(oldFilePath + File.separator + oldFileName + "1");

        // Exit status 1000 marks a missing source file; the check runs before any output file is
        // written.
        if (!oldFile.exists()) {
            System.exit(1000);
        }

        // Arguments five and six are read only when at least six are given, and an empty string
        // keeps the default.
        if (args.length >= 6) {
            if (args[4].length() != 0) {
                newFilePath = args[4];
            }

            if (args[5].length() != 0) {
                newFileName = args[5];
            }
        }

        // The mode is read only when exactly seven arguments are given; anything other than "all",
        // including no mode, selects single replacement.
        if (args.length == 7) {
            if (args[6].length() != 0) {
                replaceMode = args[6];
            }
        }

        if (newFilePath.equals("")) {
            // If GATEWAY_HOME is unset, getenv returns null and the path starts with the text
            // "null".
            newFilePath = System.getenv("GATEWAY_HOME") + File.separator + "config";
        }
        if (newFileName.equals("")) {
            newFileName =  oldFile.getName();
        }

        File newFile = new File(newFilePath + File.separator +newFileName);


        // An existing target is edited in place of the original, so repeated runs build on the
        // target's current content, and the temporary file is created beside it.
        if (newFile.exists()) {
            oldFile = newFile;
            output = new File(newFile + "1");
        }

        if (replaceMode.equals("all")) {
            replaceAll(oldFile, output, oldValue, newValue);
        } else {
            replaceSingle(oldFile, output, oldValue, newValue);
        }
        try {
            // When the target did not exist, the temporary file sits in the original's folder, so
            // it is copied across and then removed.
            if (!newFile.exists()) {
                CopyFile(output, new File(newFilePath, newFileName));
                output.delete();
            } else {
                // The old target is deleted first, and the temporary file is then renamed to the
                // target's name.
                oldFile.delete();
                output.renameTo(oldFile);
            }

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; FileOutputStream creates or truncates the
     * target.
     */
    public static void CopyFile(File source, File target) throws Exception{

        FileInputStream input = new FileInputStream(source);
        FileOutputStream output = new FileOutputStream(target);
        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buf)) != -1) {
            output.write(buf, 0, bytesRead);
        }
        input.close();
        output.close();
    }
    /**
     * Each line read is written back followed by "\n", so original line endings become "\n";
     * String.replace changes every occurrence on the line.
     */
    public static void replaceAll(File input, File output, String oldValue, String newValue){
        try {
            FileReader fr = new FileReader(input);
            FileWriter fw = new FileWriter(output);
            BufferedReader br = new BufferedReader(fr);
            BufferedWriter bw = new BufferedWriter(fw);
            String s = null;

            do{
                s = br.readLine();
                if (s != null) {
                    // Both branches write the line; the check only skips calling replace on lines
                    // with no match.
                    if (s.lastIndexOf(oldValue) != -1) {
                        s = s.replace(oldValue, newValue);
                        bw.write(s +"\n");
                    } else {
                        bw.write(s +"\n");
                    }
                }
            } while (s != null);
            // Closing the buffered writer flushes its pending text to the file.
            bw.close();
            fr.close();
        } catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }

    /**
     * Works line by line like replaceAll, but rewrites only one occurrence per line.
     */
    public static void replaceSingle(File input, File output, String oldValue, String newValue){
        try {
            FileReader fr = new FileReader(input);
            FileWriter fw = new FileWriter(output);
            BufferedReader br = new BufferedReader(fr);
            BufferedWriter bw = new BufferedWriter(fw);
            String s = null;

            do{
                s = br.readLine();
                if (s != null) {
                    if (s.lastIndexOf(oldValue) != -1) {
                        // Only the last occurrence on each line is replaced. For example, with
                        // oldValue "a" and newValue "b", the line "a=a" becomes "a=b".
                        s = s.substring(0, s.lastIndexOf(oldValue)) + newValue + s.substring(s.lastIndexOf(oldValue)+ oldValue.length(), s.length());
                        bw.write(s +"\n");
                    } else {
                        bw.write(s +"\n");
                    }
                }
            } while (s != null);
            bw.close();
            fr.close();
        } catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }
}
