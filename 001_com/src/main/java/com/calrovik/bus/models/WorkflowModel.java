/*
 * Answers read-only questions about workflow templates, processes and the files linked to them,
 * each with one query on its table. The per-process getters all go through getColumn.
 * canListProcess combines the launcher column with the executor and agent lists parsed from the
 * stored process XML.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

/**
 * 工作流模型: 流程模板 (k_workflow_template), 流程 (k_workflow_process, 含流程 XML), 流程关联的文件 (k_workflow_linkfile)
 * 流程 XML: /workflow/process/tasklist/task/{id, activityname, executor, agent, ...}, /workflow/template/datalist/data/{name, type, parameter}
 */
public class WorkflowModel {

	/**
	 * The column name is joined into the SQL text, so only the fixed column names of the getters
	 * below are passed in; executeQueryValue returns that one cell.
	 */
	private String getColumn(String processId, String column) throws Exception {
		return TransactionManager.executeQueryValue("select " + column + " from k_workflow_process where Pk_ProcessId = ?", processId);
	}

	public String[] getTemplateCategories() throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select distinct Tx_Category from k_workflow_template order by Tx_Category"));
	}

	public String[] getSubTemplates(String category) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_TemplateName from k_workflow_template where Tx_Category = ? order by Tx_TemplateName", category));
	}

	public String[] getLinkProcessesOfFile(String path) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_ProcessId from k_workflow_linkfile where Tx_Path = ? order by Pk_ProcessId", path));
	}

	// 发起人, 或流程中某任务的执行人/代理人, 可以看到该流程
	public boolean canListProcess(String userId, String processId) throws Exception {
		// The launcher is checked first, so the process XML is read and parsed only when this
		// check fails.
		if (userId.equals(getProcessLauncher(processId))) return true;
		String xml = getProcessXML(processId);
		String[] users = KStringTools.stringsAdd(KXmlTools.getXMLArray(xml, "/workflow/process/tasklist/task/executor", null),
				KXmlTools.getXMLArray(xml, "/workflow/process/tasklist/task/agent", null));
		// The null check covers a process with no executors or agents; each value is trimmed
		// because XML text can carry whitespace around the id.
		for (int i = 0; users != null && i < users.length; i++) {
			if (userId.equals(users[i].trim())) return true;
		}
		return false;
	}

	public String getProcessTemplateName(String processId) throws Exception {
		return getColumn(processId, "Tx_TemplateName");
	}

	public String getProcessLauncher(String processId) throws Exception {
		return getColumn(processId, "Pk_Launcher");
	}

	public String getProcessLaunchDesc(String processId) throws Exception {
		return getColumn(processId, "Tx_LaunchDesc");
	}

	public String getProcessStatus(String processId) throws Exception {
		return getColumn(processId, "Tx_Status");
	}

	// 毫秒; 流程不存在时为 0
	public long getProcessLaunchTime(String processId) throws Exception {
		return KStringTools.toLong(getColumn(processId, "L_LaunchTime"));
	}

	/**
	 * Converted the same way as the launch time.
	 */
	public long getProcessOverTime(String processId) throws Exception {
		return KStringTools.toLong(getColumn(processId, "L_OverTime"));
	}

	public String getProcessXML(String processId) throws Exception {
		return getColumn(processId, "Tx_ProcessXML");
	}
}
