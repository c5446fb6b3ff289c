/*
 * Maps a path in the public file space to physical locations. The path is prefixed with
 * PublicFileSpace and matched to a partition in MountList. The part below that mount point is then
 * appended to the partition's physical folder plus the contents, versions or info subfolder. A
 * path matching no mount point yields an empty string.
 */
package com.calrovik.manager.imexport;

public class PathManager {
	
	private static String getMountPointByPartion(int partionNumber){
		return _KfsConstants.MountList[partionNumber][0];
	}
	private static String getPhysicalLocationByPartion(int partionNumber){
		return _KfsConstants.MountList[partionNumber][1];
	}
	private static String getRelativeLocation(String filePath){
		int partion = PathManager.getPartionNumber(filePath);
		if(partion<0)return "";
		
		if(filePath.equals(getMountPointByPartion(partion)))return "";
		// A root partition keeps the whole path while any other strips its mount point: with
		// "/publicfile/x" mounted, "/publicfile/x/a.txt" gives "/a.txt", and "/publicfile/b.txt"
		// under "/" stays "/publicfile/b.txt".
		if(PathManager.isRootPartion(partion)){
			return filePath;
		}else{
			return filePath.substring(getMountPointByPartion(partion).length());
		}
	}
	private static boolean isUnderMountPoint(String filePath, String mountPoint){
		if(filePath.equals(mountPoint))return true;
		// The added slash stops "/pub" matching "/public/a"; a mount point of "/" already ends
		// with one, so it matches every absolute path.
		return filePath.startsWith(mountPoint.endsWith("/") ? mountPoint : mountPoint+"/");
	}
	private static boolean isRootPartion(int partionNumber){
		return getMountPointByPartion(partionNumber).equals("/");
	}
	// picks the partition with the longest mount point that prefixes the path
	private static int getPartionNumber(String filePath){
		int partionNumber = -1;
		int maxLength = -1;
		// Only a strictly longer match replaces the current one, so ties go to the earlier row;
		// MountList must be filled first, since its length is read here.
		for(int i=0;i<_KfsConstants.MountList.length;i++){
			if(isUnderMountPoint(filePath, getMountPointByPartion(i)) && maxLength<getMountPointByPartion(i).length()){
				maxLength = getMountPointByPartion(i).length();
				partionNumber = i;
			}
		}
		return partionNumber;
	}
	
	public static String getContent(String filePath){
		filePath = _KfsConstants.PublicFileSpace+filePath;
		int partion = PathManager.getPartionNumber(filePath);
		if(partion<0)return "";
		
		if(_KfsConstants.HasContentsFolder){
			return getPhysicalLocationByPartion(partion)+"/"+_KfsConstants.Fold_Content+
				getRelativeLocation(filePath);
		}else{
			return getPhysicalLocationByPartion(partion)+getRelativeLocation(filePath);
		}
	}
	public static String getVeriosnContent(String filePath){
		filePath = _KfsConstants.PublicFileSpace+filePath;
		int partion = PathManager.getPartionNumber(filePath);
		if(partion<0)return "";
		
		return getPhysicalLocationByPartion(partion)+"/"+_KfsConstants.Fold_Versions+
			getRelativeLocation(filePath);
	}
	/**
	 * With "/publicfile/x" mounted at "/data/b", "/x/a.txt" becomes
	 * "/data/b/contents.info/a.txt.ks_xml".
	 */
	public static String getInfoFile(String filePath){
		filePath = _KfsConstants.PublicFileSpace+filePath;
		int partion = PathManager.getPartionNumber(filePath);
		if(partion<0)return "";
		
		return getPhysicalLocationByPartion(partion)+"/"+_KfsConstants.Fold_InfoFile+
			getRelativeLocation(filePath)+_KfsConstants.Ext_FileInfo;
	}
	
}
