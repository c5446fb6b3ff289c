/*
 * Supplies the index's field, type and sort-key names, and turns search criteria into short
 * strings and back again. Each Build method writes a fixed private prefix, one separator character
 * and the encoded value. Its matching Parse method checks the prefix, skips exactly one character
 * without checking which, and decodes the rest, so a term round-trips only with the Parse method
 * that matches its Build method. The remaining helpers shape user input into query-parser text:
 * parseEscape backslash-escapes special characters and runs first inside getPrefixQuery and
 * getWildcardQuery, while getRangeQuery and getDateQuery produce bracketed "low TO high" ranges.
 * All members are static and the class holds no mutable state.
 */
package com.calrovik.publics;

import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;

public class IndexConstants
{
    /**
     * Column type names; no method in this class reads them.
     */
    public static final String Type_Char   = "char";
    public static final String Type_DateTime = "datetime";
    public static final String Type_Int = "int";
    public static final String Type_Fulltext = "fulltext";
    
    /**
     * Field names are used exactly as written, with their letter prefixes, so any code matching
     * them must use the same strings.
     */
    public static final String Field_FileName = "Tx_Name";
    public static final String Field_FilePath = "Tx_Path";
    public static final String Field_FileContent = "Tx_Content";
    public static final String Field_FileType = "Tx_FileType";
    public static final String Field_FileSize = "Do_Size";
    public static final String Field_CreateTime = "Dt_CreateTime";
    public static final String Field_CreateUser = "Pk_CreateUser";
    public static final String Field_ModifyTime = "Dt_ModifyTime";
    public static final String Field_ModifyUser = "Pk_ModifyUser";
    public static final String Field_FileVersion = "Tx_Version";
    public static final String Field_VersionDesc = "Tx_VersionDesc";
    
    /**
     * Sort keys reuse the exact strings of the matching Field_ constants, so renaming a field
     * means changing both entries.
     */
    public static final String Sort_FileName = "Tx_Name";
    public static final String Sort_FileType = "Tx_FileType";
    public static final String Sort_FileSize = "Do_Size";
    public static final String Sort_CreateUser = "Pk_CreateUser";
    public static final String Sort_ModifyTime = "Dt_ModifyTime";
    
    /**
     * Every Parse method matches its prefix with startsWith. A prefix that began another prefix
     * would let one parser accept the other's term; none of these does, because "categoryone",
     * "categoryscope" and "categorysn" differ after the shared stem and "name" is not a start of
     * "ncontent".
     */
    private static final String SearchTerm_DirScope = "dirscope";
    private static final String SearchTerm_FileName = "name";
    private static final String SearchTerm_FileContent = "content";
    private static final String SearchTerm_FileNameOrContent = "ncontent";
    private static final String SearchTerm_FileSize = "size";
    private static final String SearchTerm_FileVersion = "version";
    private static final String SearchTerm_FileVersionDesc = "vdesc";
    private static final String SearchTerm_CreationTime = "ctime";
    private static final String SearchTerm_ModificationTime = "mtime";
    private static final String SearchTerm_CreationUser = "cuser";
    private static final String SearchTerm_ModificationUser = "muser";
    private static final String SearchTerm_FileStatus = "fstatus";
    private static final String SearchTerm_FileProp = "fprop";
    private static final String SearchTerm_Category_One = "categoryone";
    private static final String SearchTerm_Category_Scope = "categoryscope";
    private static final String SearchTerm_Category_SN = "categorysn";
    private static final String SearchTerm_CategoryProp = "cprop";
    private static final String SearchTerm_FileMeta = "fmeta";
    
    public static final int MaxSearchCount = 10000;
    
    public static final String BuildSearchTerm_DirScope(String strPath)
    {
        if(strPath==null || strPath.length()==0 || strPath.equals("/"))
            return "";
        
        return IndexConstants.SearchTerm_DirScope + "*" + strPath;
    }
    public static final String ParseSearchTerm_DirScope(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_DirScope))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_DirScope.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Joins the words with '+' after "name*", so {"plan","draft"} becomes "name*plan+draft". A
     * word that itself contains '+' comes back from the parser as two words.
     */
    public static final String BuildSearchTerm_FileNameContains(String[] strContainValueArray)
    {
        if(strContainValueArray==null || strContainValueArray.length==0)
            return "";
        
        String strValue = "";
        for(int i=0;i<strContainValueArray.length;i++)
        {
            if(i>0)
                strValue += "+";
            strValue += strContainValueArray[i];
        }
        
        return SearchTerm_FileName + "*" + strValue;
    }
    public static final String[] ParseSearchTerm_FileNameContains(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileName))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileName.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        // The plus is escaped because split takes a regular expression. "name*a+b" gives
        // {"a","b"}; empty words between plus signs stay as empty strings, except at the end,
        // where split drops them.
        String[] strArray = strValue.split("\\+");
        return strArray;
    }
    
    /**
     * Same '+' encoding as the file-name variant, under the "content" prefix.
     */
    public static final String BuildSearchTerm_FileContentContains(String[] strContainValueArray)
    {
        if(strContainValueArray==null || strContainValueArray.length==0)
            return "";
        
        String strValue = "";
        for(int i=0;i<strContainValueArray.length;i++)
        {
            if(i>0)
                strValue += "+";
            strValue += strContainValueArray[i];
        }
        
        return SearchTerm_FileContent + "*" + strValue;
    }
    public static final String[] ParseSearchTerm_FileContentContains(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileContent))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileContent.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        String[] strArray = strValue.split("\\+");
        return strArray;
    }
    
    /**
     * Same '+' joining under "ncontent"; the file-name parser rejects these terms because
     * "ncontent" does not start with "name".
     */
    public static final String BuildSearchTerm_FileNameOrContentContains(String[] strContainValueArray)
    {
        if(strContainValueArray==null || strContainValueArray.length==0)
            return "";
        
        String strValue = "";
        for(int i=0;i<strContainValueArray.length;i++)
        {
            if(i>0)
                strValue += "+";
            strValue += strContainValueArray[i];
        }
        
        return SearchTerm_FileNameOrContent + "*" + strValue;
    }
    public static final String[] ParseSearchTerm_FileNameOrContentContains(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileNameOrContent))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileNameOrContent.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        String[] strArray = strValue.split("\\+");
        return strArray;
    }
    
    /**
     * Writes both bounds in decimal after "size#", so 0 and 2048 give "size#0-2048". There is no
     * empty-input case, so a term is always produced.
     */
    public static final String BuildSearchTerm_FileSizeRange(long fileSizeMin,long fileSizeMax)
    {
        return IndexConstants.SearchTerm_FileSize + "#" + String.valueOf(fileSizeMin) + "-" + String.valueOf(fileSizeMax);
    }
    public static final long[] ParseSearchTerm_FileSizeRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileSize))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileSize.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        // Splitting on '-' needs two non-negative decimal bounds: "size#100-2048" yields {100,
        // 2048}. A missing upper bound throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] tmpArray = strValue.split("-");
        long fileSizeMin = Long.parseLong(tmpArray[0]);
        long fileSizeMax = Long.parseLong(tmpArray[1]);
        
        return new long[]{fileSizeMin,fileSizeMax};
    }
    
    /**
     * Same min-max layout as the size range, under the "version" prefix.
     */
    public static final String BuildSearchTerm_FileVersionRange(long fileVersionMin,long fileVersionMax)
    {
        return IndexConstants.SearchTerm_FileVersion + "#" + String.valueOf(fileVersionMin) + "-" + String.valueOf(fileVersionMax);
    }
    public static final long[] ParseSearchTerm_FileVersionRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileVersion))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileVersion.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        String[] tmpArray = strValue.split("-");
        long fileVersionMin = Long.parseLong(tmpArray[0]);
        long fileVersionMax = Long.parseLong(tmpArray[1]);
        
        return new long[]{fileVersionMin,fileVersionMax};
    }
    
    /**
     * Stores the description verbatim after "vdesc*". The parser returns it unchanged with no
     * splitting, so commas, pluses and equals signs all survive the round trip.
     */
    public static final String BuildSearchTerm_FileVersionDescLike(String fileVersionDesc)
    {
        if(fileVersionDesc==null || fileVersionDesc.length()==0)
            return "";
        
        return SearchTerm_FileVersionDesc + "*" + fileVersionDesc;
    }
    public static final String ParseSearchTerm_FileVersionDescLike(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileVersionDesc))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_FileVersionDesc.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Bounds are written as the raw long values passed in, after "ctime#"; this class applies no
     * unit or conversion.
     */
    public static final String BuildSearchTerm_FileCreationTimeRange(long creationTimeMin,long creationTimeMax)
    {
        return IndexConstants.SearchTerm_CreationTime + "#" + String.valueOf(creationTimeMin) + "-" + String.valueOf(creationTimeMax);
    }
    public static final long[] ParseSearchTerm_FileCreationTimeRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_CreationTime))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_CreationTime.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        // Same two-part parse as the size range, with the same need for non-negative bounds on
        // both sides of the single '-'.
        String[] tmpArray = strValue.split("-");
        long creationTimeMin = Long.parseLong(tmpArray[0]);
        long creationTimeMax = Long.parseLong(tmpArray[1]);
        
        return new long[]{creationTimeMin,creationTimeMax};
    }
    
    /**
     * Mirrors the creation-time builder under "mtime#".
     */
    public static final String BuildSearchTerm_FileModificationTimeRange(long modificationTimeMin,long modificationTimeMax)
    {
        return IndexConstants.SearchTerm_ModificationTime + "#" + String.valueOf(modificationTimeMin) + "-" + String.valueOf(modificationTimeMax);
    }
    public static final long[] ParseSearchTerm_FileModificationTimeRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_ModificationTime))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_ModificationTime.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        String[] tmpArray = strValue.split("-");
        long modificationTimeMin = Long.parseLong(tmpArray[0]);
        long modificationTimeMax = Long.parseLong(tmpArray[1]);
        
        return new long[]{modificationTimeMin,modificationTimeMax};
    }
    
    /**
     * Joins user keys with ',' rather than '+'. Unlike the word builders, a null array returns
     * null instead of an empty string. An empty array returns the bare "cuser*", which the parser
     * turns back into null.
     */
    public static final String BuildSearchTerm_FileCreationUserRange(String[] creationUserArray)
    {
        if(creationUserArray==null)
            return null;
        
        String strValue = "";
        for(int i=0;i<creationUserArray.length;i++)
        {
            if(i>0)
                strValue += ",";
            strValue += creationUserArray[i];
        }
        
        return SearchTerm_CreationUser + "*" + strValue;
    }
    public static final String[] ParseSearchTerm_FileCreationUserRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_CreationUser))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_CreationUser.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        // "cuser*u1,u2" yields {"u1","u2"}; a key containing a comma would split in two.
        String[] strArray = strValue.split(",");
        return strArray;
    }
    
    /**
     * Mirrors the creation-user builder under "muser*", including the null result for a null
     * array.
     */
    public static final String BuildSearchTerm_FileModificationUserRange(String[] modificationUserArray)
    {
        if(modificationUserArray==null)
            return null;
        
        String strValue = "";
        for(int i=0;i<modificationUserArray.length;i++)
        {
            if(i>0)
                strValue += ",";
            strValue += modificationUserArray[i];
        }
        
        return SearchTerm_ModificationUser + "*" + strValue;
    }
    public static final String[] ParseSearchTerm_FileModificationUserRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_ModificationUser))
            return null;
        
        String strValue = strTerm.substring(SearchTerm_ModificationUser.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        String[] strArray = strValue.split(",");
        return strArray;
    }
    
    /**
     * Uses '=' as the separator, so the value "A" becomes "fstatus=A". The parser skips that '='
     * the same way other parsers skip '*' or '#'.
     */
    public static final String BuildSearchTerm_FileStatusEqual(String fileStatusValue)
    {
        if(fileStatusValue==null || fileStatusValue.length()==0)
            return "";
        
        return IndexConstants.SearchTerm_FileStatus + "=" + fileStatusValue;
    }
    public static final String ParseSearchTerm_FileStatusEqual(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_FileStatus))
            return null;
        
        String strValue = strTerm.substring(IndexConstants.SearchTerm_FileStatus.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Writes each row as key=value, with rows separated by ',', after "fprop#". Every row needs at
     * least two elements; {{"k","v"},{"a","b"}} becomes "fprop#k=v,a=b", and an empty outer array
     * yields "fprop#".
     */
    public static final String BuildSearchTerm_FileProp(String[][] propArray)
    {
        if(propArray==null)
            return null;
        
        String strValue = "";
        for(int i=0;i<propArray.length;i++)
        {
            if(i>0)
                strValue += ",";
            strValue += propArray[i][0] + "=" + propArray[i][1];
        }
        
        return SearchTerm_FileProp + "#" + strValue;
    }
    public static final String[][] ParseSearchTerm_FileProp(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(SearchTerm_FileProp))
            return null;
        
        // split drops trailing empty strings, yet "fprop#" yields {""}, not an empty array, so
        // that single empty element is treated as no properties.
        String[] strArray = strTerm.substring(SearchTerm_FileProp.length() + 1).split(",");
        if(strArray==null || strArray.length==0 || (strArray.length==1 && strArray[0].length()==0))
            return null;
        
        String[][] propArray = new String[strArray.length][2];
        for(int i=0;i<strArray.length;i++)
        {
            // Each pair must contain '=' with a non-empty value: "k=" splits to {"k"}, and reading
            // index 1 throws ArrayIndexOutOfBoundsException. In "k=v=w", everything after the
            // second '=' is dropped from the value.
            String[] strValueArray = strArray[i].split("=");
            propArray[i][0] = strValueArray[0];
            propArray[i][1] = strValueArray[1];
        }
        
        return propArray;
    }
    
    /**
     * Writes "categoryone=" plus the id, and the parser returns the id verbatim.
     */
    public static final String BuildSearchTerm_CategoryEqual(String categoryIdValue)
    {
        if(categoryIdValue==null || categoryIdValue.length()==0)
            return "";
        
        return IndexConstants.SearchTerm_Category_One + "=" + categoryIdValue;
    }
    public static final String ParseSearchTerm_CategoryEqual(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_Category_One))
            return null;
        
        String strValue = strTerm.substring(IndexConstants.SearchTerm_Category_One.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Category scope term under "categoryscope*". Since the three category prefixes share the
     * "category" stem, each parser tells them apart only by its full prefix.
     */
    public static final String BuildSearchTerm_CategoryRange(String categoryId)
    {
        if(categoryId==null || categoryId.length()==0)
            return "";
        
        return IndexConstants.SearchTerm_Category_Scope + "*" + categoryId;
    }
    public static final String ParseSearchTerm_CategoryRange(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_Category_Scope))
            return null;
        
        String strValue = strTerm.substring(IndexConstants.SearchTerm_Category_Scope.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Serial-number term under "categorysn=", parsed back verbatim like the category id.
     */
    public static final String BuildSearchTerm_CategorySnEqual(String categorySnValue)
    {
        if(categorySnValue==null || categorySnValue.length()==0)
            return "";
        
        return IndexConstants.SearchTerm_Category_SN + "=" + categorySnValue;
    }
    public static final String ParseSearchTerm_CategorySnEqual(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_Category_SN))
            return null;
        
        String strValue = strTerm.substring(IndexConstants.SearchTerm_Category_SN.length() + 1);
        if(strValue==null || strValue.length()==0)
            return null;
        
        return strValue;
    }
    
    /**
     * Same key=value list layout as the file-property builder, under "cprop#".
     */
    public static final String BuildSearchTerm_CategoryProp(String[][] propArray)
    {
        if(propArray==null)
            return null;
        
        String strValue = "";
        for(int i=0;i<propArray.length;i++)
        {
            if(i>0)
                strValue += ",";
            strValue += propArray[i][0] + "=" + propArray[i][1];
        }
        
        return IndexConstants.SearchTerm_CategoryProp + "#" + strValue;
    }
    public static final String[][] ParseSearchTerm_CategoryProp(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_CategoryProp))
            return null;
        
        // A bare "cprop#" reaches the loop as {""}, and reading index 1 of its split throws
        // ArrayIndexOutOfBoundsException, so a term here must hold at least one complete pair.
        String[] strArray = strTerm.substring(IndexConstants.SearchTerm_CategoryProp.length() + 1).split(",");
        if(strArray==null || strArray.length==0)
            return null;
        
        String[][] propArray = new String[strArray.length][2];
        for(int i=0;i<strArray.length;i++)
        {
            String[] strValueArray = strArray[i].split("=");
            propArray[i][0] = strValueArray[0];
            propArray[i][1] = strValueArray[1];
        }
        
        return propArray;
    }
    
    /**
     * Same key=value list layout again, under "fmeta#".
     */
    public static final String BuildSearchTerm_FileMeta(String[][] metaArray)
    {
        if(metaArray==null)
            return null;
        
        String strValue = "";
        for(int i=0;i<metaArray.length;i++)
        {
            if(i>0)
                strValue += ",";
            strValue += metaArray[i][0] + "=" + metaArray[i][1];
        }
        
        return IndexConstants.SearchTerm_FileMeta + "#" + strValue;
    }
    public static final String[][] ParseSearchTerm_FileMeta(String strTerm)
    {
        if(strTerm==null || strTerm.length()==0)
            return null;
        
        if(!strTerm.startsWith(IndexConstants.SearchTerm_FileMeta))
            return null;
        
        // Parsed exactly like the category properties, so the same rule of at least one complete
        // pair applies.
        String[] strArray = strTerm.substring(IndexConstants.SearchTerm_FileMeta.length() + 1).split(",");
        if(strArray==null || strArray.length==0)
            return null;
        
        String[][] metaArray = new String[strArray.length][2];
        for(int i=0;i<strArray.length;i++)
        {
            String[] strValueArray = strArray[i].split("=");
            metaArray[i][0] = strValueArray[0];
            metaArray[i][1] = strValueArray[1];
        }
        
        return metaArray;
    }
    
    public static String getPrefixQuery(String inputPath)
    {
        if(inputPath==null || inputPath.length()==0)
            return "";
        
        String strPath = IndexConstants.parseEscape(inputPath);
        if(strPath.length()==0)
            strPath = "/";
        
        // Checks the last character so that a trailing slash is not doubled.
        if(strPath.substring(strPath.length()-1).equals("/"))
            strPath += "*";
        else
            strPath += "/*";
        
        return strPath;
    }
    
    /**
     * Escapes the words, then wraps them in '*' on both sides unless they already hold one, so
     * "report" becomes "*report*" and "rep*" is left as it is. '?' is escaped but '*' is not, so
     * '*' is the only wildcard a caller can keep. Null words throw NullPointerException inside
     * parseEscape.
     */
    public static String getWildcardQuery(String words)
    {
        String strWords = IndexConstants.parseEscape(words);
        
        boolean hasWildcard = false;
        for(int i=0;i<strWords.length();i++)
        {
            String strChar = strWords.substring(i,i+1);
            if(strChar.equals("*"))
            {
                hasWildcard = true;
                break;
            }
        }
        if(!hasWildcard)
            strWords = "*" + strWords + "*";
        
        return strWords;
    }
    
    /**
     * Builds "[low TO high]" with both bounds zero-padded to ten digits, so for non-negative
     * values string order matches numeric order. For example, "42" and "" give "[0000000042 TO
     * 9999999999]".
     */
    public static String getRangeQuery(String strBegin,String strEnd)
    {
        // A null or empty start becomes zero, and a null or empty end becomes the ten-nines
        // maximum.
        if(strBegin==null || strBegin.length()==0)
            strBegin = "0";
        if(strEnd==null || strEnd.length()==0)
            strEnd = "9999999999";
        
        // An end below zero is replaced by "0", which pads to "0000000000".
        if(KStringTools.toLong(strEnd)<0)
            strEnd = "0";
        
        // A negative start keeps its sign in front of the padded magnitude, so "-5" becomes
        // "-0000000005".
        if(KStringTools.toLong(strBegin)<0)
        {
            String strTmp = String.valueOf(-KStringTools.toLong(strBegin));
            // A value with ten or more digits gives a zero or negative count, so the loop adds
            // nothing and the digits are kept in full.
            int bitSep = 10 - strTmp.length();
            for(int i=0;i<bitSep;i++)
                strTmp = "0" + strTmp;
            strBegin = "-" + strTmp;
        }
        else
        {
            // The padded digits come from the value KStringTools.toLong returns, not from the
            // original input text.
            String strTmp = String.valueOf(KStringTools.toLong(strBegin));
            int bitSep = 10 - strTmp.length();
            for(int i=0;i<bitSep;i++)
                strTmp = "0" + strTmp;
            strBegin = strTmp;
        }
        
        if(KStringTools.toLong(strEnd)<0)
        {
            String strTmp = String.valueOf(-KStringTools.toLong(strEnd));
            int bitSep = 10 - strTmp.length();
            for(int i=0;i<bitSep;i++)
                strTmp = "0" + strTmp;
            strEnd = "-" + strTmp;
        }
        else
        {
            String strTmp = String.valueOf(KStringTools.toLong(strEnd));
            int bitSep = 10 - strTmp.length();
            for(int i=0;i<bitSep;i++)
                strTmp = "0" + strTmp;
            strEnd = strTmp;
        }
        
        return new String("["+strBegin+" TO "+strEnd+"]");
    }
    
    /**
     * Turns yyyy-MM-dd day strings into a range of the values KTimeTools.String2Long returns, each
     * divided by 1000. An empty bound is replaced by a fixed early or late day. Neither argument
     * may be null, because the length of each is read first.
     */
    public static String getDateQuery(String strDateBegin,String strDateEnd)
    {
        String strResult = "";
        String strDateFormat = "yyyy-MM-dd";
        if(strDateEnd.length()==0)
        {
            long datetimeBegin = KTimeTools.String2Long(strDateBegin,strDateFormat) / 1000;
            long datetimeEnd = KTimeTools.String2Long("2100-12-31",strDateFormat) / 1000;
            strResult = "[" + String.valueOf(datetimeBegin) + " TO " + String.valueOf(datetimeEnd) + "]";
        }
        // When both bounds are empty, the block above first runs on the empty start, and this
        // block then overwrites its result with the full fixed range.
        if(strDateBegin.length()==0)
        {
            long datetimeBegin = KTimeTools.String2Long("2000-01-01",strDateFormat) / 1000;
            long datetimeEnd = KTimeTools.String2Long(strDateEnd.length()==0 ? "2100-12-31" : strDateEnd,strDateFormat) / 1000;
            strResult = "[" + String.valueOf(datetimeBegin) + " TO " + String.valueOf(datetimeEnd) + "]";
        }
        // With both days present, neither earlier block runs, so this is the only assignment.
        if(strDateBegin.length()>0 && strDateEnd.length()>0)
        {
            long datetimeBegin = KTimeTools.String2Long(strDateBegin,strDateFormat) / 1000;
            long datetimeEnd = KTimeTools.String2Long(strDateEnd,strDateFormat) / 1000;
            strResult = "[" + String.valueOf(datetimeBegin) + " TO " + String.valueOf(datetimeEnd) + "]";
        }
        return strResult;
    }

    /**
     * Puts a backslash before each listed character, including the backslash itself and the space,
     * and copies every other character unchanged, so "a+b c" becomes "a\+b\ c". The output is
     * never shorter than the input, and null input throws NullPointerException.
     */
    public static String parseEscape(String words)
    {
        // '*' and '/' are not in this list, and getWildcardQuery and getPrefixQuery rely on both
        // passing through unescaped.
        String[] sym = new String[]{" ","+","-","&","|","!","(",")","{","}","[","]","^","\"","~","?",":","\\"};
        String result = "";
        StringBuffer sb = new StringBuffer();
        
        for (int i=0; i<words.length(); i++)
        {
            boolean err = false;
            String strChar = words.substring(i,i+1);
            for (int j=0; j<sym.length; j++)
            {
                if (strChar.equals(sym[j]))
                {
                    sb.append("\\"+strChar);
                    err = true;
                    break;
                }
            }
            if (err == false)
            {
                sb.append(strChar);
            }
        }
        result = sb.toString();
        return result;
    }
}
