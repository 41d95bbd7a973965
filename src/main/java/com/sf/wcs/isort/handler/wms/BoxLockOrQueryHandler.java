/*
 * Handles a WMS request that either locks sort boxes (lock type 1) or reports their lock state
 * (lock type 2). A lock rebuilds the shared static wmsLockList from the requested boxes, always
 * leaving out flow boxes. It then sends a lock message, to every box channel when
 * BoxSessionManager has sessions and to the PLC_STA session otherwise. Cars already heading for a
 * locked box are redirected to a flow box over PLC_REQ. A query reads BSCache's box status map and
 * sends one OutBoxStatusMessage per box to the WMS session.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.box.protocol.outMessage.OutBoxLockMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.wms.protocol.inMessage.InBoxLockOrQueryMessage;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.MainController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BoxLockOrQueryHandler extends AbstractWMSMessageHandler<InBoxLockOrQueryMessage> {

	/**
	 * Static and shared by every handler instance; each lock request replaces its contents rather
	 * than adding to them.
	 */
	public static List<Integer> wmsLockList = new ArrayList<Integer>();
    
	public BoxLockOrQueryHandler(MainController mainController) {
		super(mainController);
	}

	@Override
	public boolean handle(InBoxLockOrQueryMessage message) {
		super.handle(message);
		
		List<Integer> boxNoList = message.getBoxNoList();
		
		// Any lock type other than 1 or 2 does nothing and still returns true.
		if(message.getLockType()==1) {//锁格口
			boxLock(boxNoList);
		}else if(message.getLockType()==2) {//查询格口状态
			// A null or empty list means every box in the status map; tag is 3 for a locked box
			// and 4 otherwise.
			if(boxNoList==null||boxNoList.size()==0) {
				for (Map.Entry<Integer, BoxState> entry: BSCache.getBoxStatusMap().entrySet()) {
					int boxNo = entry.getKey();
					int tag = 0;
					if(entry.getValue().isLocked()) {
						tag = 3;
					}else {
						tag = 4;
					}
					OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo,tag);
					WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);
				}
			}else {
				for (Integer boxNo: boxNoList) {
					// Boxes missing from the cache are skipped, so the reply can hold fewer
					// entries than were asked for.
					if(BSCache.getBoxStatusMap().containsKey(boxNo)) {
						int tag = 0;
						if(BSCache.getBoxStatusMap().get(boxNo).isLocked()) {
							tag = 3;
						}else {
							tag = 4;
						}
						OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo,tag);
						WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);
					}
				}
			}
		}
		
		return true;
	}
	
	private void boxLock(List<Integer> boxNoList) {
		List<Integer> flowBox = Configuration.getInstance().getAllFlowBoxes();
		// Works on a copy so removing flow boxes leaves the request untouched; e.g. request
		// [5,7,9] with flow boxes [9] gives [5,7].
		List<Integer> boxNoListRemoveFlow = boxNoList == null ? new ArrayList<Integer>() : new ArrayList<Integer>(boxNoList);
		boxNoListRemoveFlow.removeAll(flowBox);
		
		wmsLockList.clear();
		if(boxNoList==null||boxNoList.size()==0) {
			// A full lock covers every box known to the cache, minus the flow boxes.
			wmsLockList.addAll(BSCache.getBoxStatusMap().keySet());
			wmsLockList.removeAll(flowBox);
		}else {
			wmsLockList.addAll(boxNoListRemoveFlow);
		}
		
		//发关闭格口消息
		//多层发AGV
		if(BoxSessionManager.getInstance().getSessionMap().size()!=0) {
			if(boxNoList==null||boxNoList.size()==0) {//关闭全部非流程格口
				// A full lock sends the flow-box list with code 1 (code 0 on the PLC path), while
				// a partial lock sends the locked boxes with code 3 (code 1 on the PLC path).
				com.sf.isort.box.protocol.outMessage.OutBoxLockMessage outMessage = new OutBoxLockMessage(1,flowBox);
				BoxSessionManager.getInstance().sendAllChannelMessage(outMessage);
				
			}else {
				// A request naming only flow boxes sends no lock message.
				if(boxNoListRemoveFlow.size()>0) {
					com.sf.isort.box.protocol.outMessage.OutBoxLockMessage outMessage = new OutBoxLockMessage(3,boxNoListRemoveFlow);
					BoxSessionManager.getInstance().sendAllChannelMessage(outMessage);
				}
			}
		}else {//单层发AGV
			if(boxNoList==null||boxNoList.size()==0) {//关闭全部非流程格口
				com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage outMessage = new com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage(0,flowBox);
				PLCSessionManager.getInstance().sendMessage("PLC_STA", outMessage);
			}else {
				if(boxNoListRemoveFlow.size()>0) {
					com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage outMessage = new com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage(1,boxNoListRemoveFlow);
					PLCSessionManager.getInstance().sendMessage("PLC_STA", outMessage);
				}
			}
		}
		
		//判断当前处理运单是否发往被锁格口，如果是则改发流程格口
		if(boxNoList!=null&&boxNoList.size()>0 && boxNoListRemoveFlow.size()>0){
			// On a partial lock, a car is redirected when its sort's box list overlaps the locked
			// boxes or is empty, but only if its tracked current node still carries that waybill
			// or is a noread.
			for(Map.Entry<Integer, Sort> carNoSort: BSCache.getCarNoSortMap().entrySet()) {
				Sort sort = carNoSort.getValue();
				if(!Collections.disjoint(sort.getBoxList(), boxNoListRemoveFlow)||sort.getBoxList().size()==0) {
					if(LoopWaybill.getLoopsScanMap().containsKey(carNoSort.getKey())) {
						LoopNode curNode = LoopWaybill.getLoopsScanMap().get(carNoSort.getKey()).getCurrentNode();
						if(curNode!=null && (curNode.getBarcode().equals(sort.getWayBillNo())||curNode.isNoRead())) {
							// Both counts are forced to 100 before the flow box for flow code
							// 0xFF00 is looked up with default 0 and sent, the same as in the
							// full-lock branch below.
							curNode.setLoopCount(100);
							curNode.setScanCount(100);
							int flowBoxNo = Configuration.getInstance().getDestByFlowCode(curNode.getScanNo(), 0xFF00, 0);
							OutDestCmdMessage outMessage = new OutDestCmdMessage(curNode.getScanNo(),curNode.getPkgSN(),curNode.getCarNo(),flowBoxNo,curNode.getBarcode());
							PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
						}
					}
				}
			}
		}else if(boxNoList==null||boxNoList.size()==0){
			// A full lock sends every tracked car to its flow box. A request whose boxes were all
			// flow boxes locks nothing and moves no car.
			for (Map.Entry<Integer, LoopWaybill> entry: LoopWaybill.getLoopsScanMap().entrySet()) {
				LoopNode curNode = entry.getValue().getCurrentNode();
				curNode.setLoopCount(100);
				curNode.setScanCount(100);
				
				int boxNo = Configuration.getInstance().getDestByFlowCode(curNode.getScanNo(), 0xFF00, 0);
				OutDestCmdMessage outMessage = new OutDestCmdMessage(curNode.getScanNo(),curNode.getPkgSN(),curNode.getCarNo(),boxNo,curNode.getBarcode());
				PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
			}
		}
		
		// Set after every lock request, even one that locked nothing, and never cleared here;
		// DestMessageInterceptor reads it to stop re-requesting a car that has no sort.
		Configuration.getInstance().setEnlargeLoopsAndScan(true);
	}

}
