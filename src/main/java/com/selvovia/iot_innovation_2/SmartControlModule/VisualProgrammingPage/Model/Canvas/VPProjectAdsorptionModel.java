/*
 * Tracks one drag-to-snap operation on the canvas: the dragged control or group, the control it
 * lands on, and the connector id chosen on each side. calculateIntersectsControlsArray first
 * builds the candidate list without the dragged controls. selectToControl then picks the
 * overlapped, type-compatible candidate with the largest overlap area. isAdsorptionXPXS or
 * isAdsorptionGroupXPXS pairs free connectors and stores their ids and the target.
 * adsorptionControls reads that stored state to rewire main links and operator connector states,
 * then hands off to the selected control. All steps share mutable fields, so this call order
 * matters.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service.VPTools;

import java.util.ArrayList;
import java.util.List;

public class VPProjectAdsorptionModel {
    /**
     * The control being dragged. In group mode frameToControl replaces it with the group member
     * that overlaps the chosen target most.
     */
    public VPProjectControlModel selectControl;
    /**
     * Members of a dragged group. They are excluded from the candidates and searched one by one in
     * group mode, and an empty list means a single control is dragged.
     */
    public List<VPProjectControlModel> selectControlsList = new ArrayList<VPProjectControlModel>();
    /**
     * Connector id on the selected control, written by isAdsorptionXPXS whenever a matching pair
     * is found, even if the pair is then rejected.
     */
    public int selectControlXpxsId;
    /**
     * Snap candidates: the canvas controls minus the dragged ones. The list stays empty until
     * calculateIntersectsControlsArray runs, so selectToControl returns null before then.
     */
    private List<VPProjectControlModel> intersectsControlsList = new ArrayList<VPProjectControlModel>();
    /**
     * Target control, set by isAdsorptionXPXS and reset to null when the connector pair fails
     * isControlsXpxsAdsorption.
     */
    public VPProjectControlModel intersectsControl;
    public int intersectsControlXpxsId;
    public boolean isAdsorption;

    /**
     * The input list is copied, so the removals never touch the caller's list. The group flag
     * removes every group member; otherwise only the single selected control is removed.
     */
    public void calculateIntersectsControlsArray (List<VPProjectControlModel> controlsList, boolean isIntersectsControlsArray) {
        this.intersectsControlsList = new ArrayList<>(controlsList);
        if (isIntersectsControlsArray) {
            for (VPProjectControlModel controlModel : selectControlsList) {
                this.intersectsControlsList.remove(controlModel);
            }
        }else {
            this.intersectsControlsList.remove(this.selectControl);
        }
    }

    /**
     * Returns null when no candidate both intersects the frame and has a compatible type. In group
     * mode it also reassigns selectControl as a side effect.
     */
    public VPProjectControlModel selectToControl (RectF controlFrame, boolean isGroup, Point selectControlGroupOffset) {
        return frameToControl(controlFrame, this.selectControl, this.intersectsControlsList, isGroup, selectControlGroupOffset);
    }

    public boolean isAdsorptionXPXS (VPProjectControlModel intersectsControl, Point selectControlOffset) {
        return isAdsorptionXPXS(this.selectControl, intersectsControl, selectControlOffset);
    }

    /**
     * The dragged member's position is its view-frame origin plus the group's drag offset. This
     * mirrors how the target's position adds its view frame to its frame. For example, view frame
     * at (40, 10) with offset (15, -5) gives (55, 5).
     */
    public boolean isAdsorptionGroupXPXS (VPProjectControlModel intersectsControl, Point selectControlOffset) {
        Point juddgOffset = new Point((int)this.selectControl.viewFrame.left, (int)this.selectControl.viewFrame.top);
        juddgOffset.offset(selectControlOffset.x, selectControlOffset.y);
        return isAdsorptionXPXS(this.selectControl, intersectsControl,juddgOffset);
    }

    /**
     * Requires selectControl and intersectsControl to be non-null, as left by a successful
     * isAdsorptionXPXS. The main/sub decision is taken before any links are rewired.
     */
    public void adsorptionControls (VPProjectModel pModel) {
        VPProjectControlModel selectControl = this.selectControl;;
        VPProjectControlModel intersectsControl = this.intersectsControl;
        boolean isMainControl  = isMainControl(selectControl,intersectsControl);
        switch (selectControl.controlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:
            {
                // A READ or VALUE control leading a dragged group is handled by what it lands on;
                // other target types change nothing here.
                if (selectControlsList != null && selectControlsList.size()>0) {
                    // 都是主
                    switch (intersectsControl.controlTypeStyle) {
                        // On a RELATIONS target, every control in the selected control's snap
                        // group is re-pointed to it through mainControlsSwap. Any operator in the
                        // group has connector 1 closed first.
                        case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                            //主动变从
                            List<VPProjectControlModel> arr = pModel.controlToAdsorptionGroup(selectControl);
                            for (VPProjectControlModel iControlModel : arr) {
                                if (iControlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR) {
                                    operatorTopXpxsStyle(iControlModel, false);
                                }
                                iControlModel.mainControlsSwap(selectControl);
                            }
                        }
                        break;
                        // Landing on an operator closes that operator's connector 1 and forces
                        // isMainControl to true, overriding the grade comparison.
                        case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR: {
                            operatorTopXpxsStyle(intersectsControl, false);
                            isMainControl= true;
                        }
                    }
                }else {
                    // A single READ or VALUE control re-points its snap group to itself. A null
                    // group is tolerated here but not in the group branch above.
                    List<VPProjectControlModel> arr = pModel.controlToAdsorptionGroup(selectControl);
                    if (arr != null) {
                        for (VPProjectControlModel iControlModel : arr) {
                            iControlModel.mainControlsSwap(selectControl);
                        }
                    }
                }
            }
            break;
            // A dragged RELATIONS control rewires the target's snap group instead: each member is
            // re-pointed to the target, and operators have connector 1 closed.
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                List<VPProjectControlModel> arr = pModel.controlToAdsorptionGroup(intersectsControl);
                if (arr != null) {
                    for (VPProjectControlModel iControlModel : arr) {
                        if (iControlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR) {
                            operatorTopXpxsStyle( iControlModel, false);
                        }
                        iControlModel.mainControlsSwap(intersectsControl);
                    }
                }
            }
            break;
            // A dragged operator closes its own connector 1 only when the target already has a
            // main control (mainId > 0).
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR: {
                if (intersectsControl.getMainId() >0) {
                    operatorTopXpxsStyle(selectControl , false);
                }
            }
            break;
        }

        // Runs for every type, including ones the switch ignores, and passes the main/sub result
        // to the control's own snapping.
        selectControl.adsorption(this,isMainControl);
    }

    /**
     * Group snapping needs nothing extra here because frameToControl already swapped selectControl
     * for the best-overlapping member.
     */
    public void adsorptionControlsGroup (VPProjectModel pModel) {
        adsorptionControls(pModel);
    }

    /**
     * Undoes connector closing when a selection is lifted off. For a READ/VALUE group it walks
     * consecutive pairs, swapping each member's main to the next one. It stops after the first
     * operator reached and reopens that operator's connector 1. A one-element list does nothing
     * because the loop stops at size-1. A lifted operator reopens its own connector 1.
     */
    public void disconnectSelectControlXpxsStyle () {
        VPProjectControlModel selectControl = this.selectControl;;
        if (selectControl != null) {
            List<VPProjectControlModel> selectControlsList = this.selectControlsList;;
            switch (selectControl.controlTypeStyle) {
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:{
                    if (selectControlsList != null && selectControlsList.size()>0) {

                        for (int i = 0; i < selectControlsList.size()-1; i++) {
                            VPProjectControlModel controlModel = selectControlsList.get(i);
                            VPProjectControlModel nextControlModel = selectControlsList.get(i+1);
                            controlModel.mainControlsSwap(nextControlModel);
                            if (nextControlModel.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR) {
                                operatorTopXpxsStyle(nextControlModel,true);
                                break;
                            }
                        }
                    }
                }
                break;
                case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:{
                    operatorTopXpxsStyle(selectControl , true);
                }
                break;
            }
        }
    }
    
    /**
     * Every compatible overlap is recorded with its width and height, and the largest area wins.
     * The strict comparison keeps the first of equal areas, and index 0 is used when all areas are
     * zero. For example, overlaps 10x20=200 and 15x15=225 select the second candidate.
     */
    private VPProjectControlModel frameToControl (RectF controlFrame, VPProjectControlModel selectControl, List<VPProjectControlModel> intersectsControlsList, boolean isGroup, Point selectControlGroupOffset) {
        // A null group offset is treated as zero.
        if (selectControlGroupOffset == null) {
            selectControlGroupOffset = new Point();
        }
        VPProjectControlModel intersectsControl= null;
        List<VPProjectControlModel> mArr = new ArrayList<>();
        List<VPProjectControlModel> sArr = null;
        List<Float> widthArr = new ArrayList<>();
        List<Float> heightArr = new ArrayList<>();

        if (isGroup) {
            sArr = new ArrayList<>();
            for (VPProjectControlModel intersectsControlModel : intersectsControlsList) {
                RectF cFrame = new RectF(intersectsControlModel.viewFrame);
                if (VPTools.RectIntersectsRect(cFrame,controlFrame)) {
                    // 判断子是否在 film 中
                    cFrame.offset(-selectControlGroupOffset.x, -selectControlGroupOffset.y);
                    if (selectControlsList != null) {
                        for (VPProjectControlModel controlModel : selectControlsList) {
                            if (VPTools.RectIntersectsRect(cFrame,controlModel.viewFrame)) {
                                //控件类型匹配
                                if (this.isControlsTypeAdsorption(controlModel, intersectsControlModel)) {
                                    sArr.add(controlModel);
                                    mArr.add(intersectsControlModel);
                                    RectF relativeFrame = VPTools.RectIntersection(cFrame,controlModel.viewFrame);
                                    widthArr.add(relativeFrame.width());
                                    heightArr.add(relativeFrame.height());
                                }
                            }
                        }
                    }
                }
            }
        }else {
            for (VPProjectControlModel intersectsControlModel : intersectsControlsList) {
                RectF cFrame = new RectF(intersectsControlModel.viewFrame);
                if (VPTools.RectIntersectsRect(cFrame,controlFrame)) {
                    // 判断子是否在 film 中
                    if (this.isControlsTypeAdsorption(selectControl, intersectsControlModel)) {
                        mArr.add(intersectsControlModel);
                        RectF relativeFrame = VPTools.RectIntersection(cFrame,controlFrame);
                        widthArr.add(relativeFrame.width());
                        heightArr.add(relativeFrame.height());
                    }
                }
            }
        }

        if (widthArr.size()>0) {
            float area = 0;
            int maxIndex = 0;
            for (int i = 0; i < widthArr.size(); i++) {
                float width = widthArr.get(i);
                float height = heightArr.get(i);
                float itemArea = width*height;
                if (itemArea>area) {
                    area = itemArea;
                    maxIndex = i;
                }
            }
            // maxIndex 对应的 control 为选中
            intersectsControl = mArr.get(maxIndex);
            // In group mode the winning pair also decides which member counts as the selected
            // control from now on.
            if (isGroup) {
                this.selectControl = sArr.get(maxIndex);
            }
        }
        return intersectsControl;
    }
    
    /**
     * For each free connector on the selected control, this collects free target connectors with
     * the same shape, opposite type (type values summing to 1) and direction values summing to 2
     * or 4, whose placed frames overlap. The largest overlap is chosen, its ids and target are
     * stored, and isControlsXpxsAdsorption validates the pair. Only the first selected connector
     * with any candidate is tried; the loop breaks whether or not that pair is accepted.
     */
    private boolean isAdsorptionXPXS (VPProjectControlModel selectControl, VPProjectControlModel intersectsControl, Point selectControlOffset) {
        boolean isAdsorptionXPXS = false;
        // The selected connector frames are placed at the control's frame origin plus the given
        // offset. Target connectors are placed at the target's frame origin plus its view-frame
        // origin.
        PointF selectControlViewOffset = new PointF(selectControl.getFrame().left + selectControlOffset.x, selectControl.getFrame().top + selectControlOffset.y);
        List<VPProjectXPXSModel> xpxssList = selectControl.xpxssList;
        PointF intersectsControlViewOffset = new PointF(intersectsControl.getFrame().left + intersectsControl.viewFrame.left, intersectsControl.getFrame().top + intersectsControl.viewFrame.top);
        List<VPProjectXPXSModel> intersectsXpxssList = intersectsControl.xpxssList;

        for (VPProjectXPXSModel xpxsModel: xpxssList) {
            if (xpxsModel.connectStyle != VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO) {
                continue;
            }

            List<Float> width = new ArrayList<>();
            List<Float> height = new ArrayList<>();
            List<VPProjectXPXSModel> arr = new ArrayList<>();

            if (intersectsXpxssList != null) {
                for (VPProjectXPXSModel intersectsXpxsModel : intersectsXpxssList) {
                    if (intersectsXpxsModel.connectStyle != VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO) {
                        continue;
                    }
                    //形状相同
                    if (intersectsXpxsModel.getShapeStyle() == xpxsModel.getShapeStyle()) {
                        // 类型相反
                        if (intersectsXpxsModel.getTypeStyle() + xpxsModel.getTypeStyle() == 1) {
                            int directionAddNumber = intersectsXpxsModel.getDirectionStyle() + xpxsModel.getDirectionStyle();
                            // 方向相反
                            if (directionAddNumber == 2 || directionAddNumber == 4) {
                                RectF selectXpxsFrame = new RectF(xpxsModel.frame);
                                selectXpxsFrame.offset(selectControlViewOffset.x,selectControlViewOffset.y);
                                RectF intersectsXpxsFrame = new RectF(intersectsXpxsModel.frame);
                                intersectsXpxsFrame.offset(intersectsControlViewOffset.x,intersectsControlViewOffset.y);

                                if (VPTools.RectIntersectsRect(selectXpxsFrame,intersectsXpxsFrame)) {
                                    RectF relativeFrame = VPTools.RectIntersection(selectXpxsFrame,intersectsXpxsFrame);
                                    width.add(relativeFrame.width());
                                    height.add(relativeFrame.height());
                                    arr.add(intersectsXpxsModel);
                                }
                            }
                        }
                    }
                }
            }

            if (width.size()>0) {
                float area = 0;
                int maxIndex = 0;

                for (int i = 0; i < width.size(); i++) {
                    float itemWidth = width.get(i);
                    float itemHeight = height.get(i);
                    float itemArea = itemWidth*itemHeight;
                    if (itemArea>area) {
                        area = itemArea;
                        maxIndex = i;
                    }
                }
                // maxIndex 对应的 control 为选中
                VPProjectXPXSModel intersectsXpxsModel = arr.get(maxIndex);
                this.selectControlXpxsId = xpxsModel.getXId();
                this.intersectsControl = intersectsControl;
                this.intersectsControlXpxsId = intersectsXpxsModel.getXId();
                boolean isCanContect = isControlsXpxsAdsorption();
                if (isCanContect) {
                    isAdsorptionXPXS = true;
                }else {
                    // On rejection only the target is cleared; both connector ids keep the
                    // rejected pair's values.
                    this.intersectsControl = null;
                }
                break;
            }
        }

        return isAdsorptionXPXS;
    }
    /**
     * Keyed on the target's type, this table matches pairs both ways: MAIN with EXTENSION, START
     * with IFELSE or SWITCH, READ or VALUE with RELATIONS or OPERATOR, EXECUTE with PERFORM, and
     * PERFORM with PERFORM. Any other pairing, such as two operators, returns false.
     */
    private boolean isControlsTypeAdsorption(VPProjectControlModel selectControlModel,VPProjectControlModel iControlModel) {
        boolean isAdsorption = false;
        int selectControlType = selectControlModel.controlTypeStyle;
        int iControlType = iControlModel.controlTypeStyle;
        switch (iControlType) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXTENSION:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_MAIN:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM:
                        isAdsorption = true;
                        break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM:{
                switch (selectControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM:
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE:
                        isAdsorption = true;
                        break;
                }
            }
            break;
        }

        return isAdsorption;
    }

    /**
     * Starts from true and narrows by connector ids for some type pairs. Two RELATIONS controls
     * are rejected when their ids sum to 6 (for example 3 and 3). RELATIONS onto OPERATOR needs
     * ids 3 and 1. IFELSE accepts only its connector 4 and SWITCH only its connector 3. OPERATOR
     * onto READ/VALUE is rejected when that control already has a main on connector 3, and
     * OPERATOR onto RELATIONS needs id 1. START accepts only IFELSE connector 4 or SWITCH
     * connector 3 and nothing else. Both controls must be non-null.
     */
    private boolean isControlsXpxsAdsorption () {
        boolean isAdsorption = true;

        int selectControlType = this.selectControl.controlTypeStyle;
        int iControlType = this.intersectsControl.controlTypeStyle;
        switch (selectControlType) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                switch (iControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                        if (this.selectControlXpxsId +this.intersectsControlXpxsId == 6) {
                            isAdsorption = false;
                        }
                    }
                    break;
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:{
                        if (this.selectControlXpxsId ==3 && this.intersectsControlXpxsId == 1) {
                            isAdsorption = true;
                        }else {
                            isAdsorption = false;
                        }
                    }
                    break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:{
                if (this.selectControlXpxsId == 4) {
                    isAdsorption = true;
                }else {
                    isAdsorption = false;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:{
                if (this.selectControlXpxsId == 3) {
                    isAdsorption = true;
                }else {
                    isAdsorption = false;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR:{
                switch (iControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ: case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:{
                        if (this.intersectsControl.getMainId() >0 && this.intersectsControl.getMainXpxsId() == 3) {
                            isAdsorption = false;
                        }
                    }
                    break;
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS:{
                        if (this.selectControlXpxsId ==1) {
                            isAdsorption = true;
                        }else {
                            isAdsorption = false;
                        }
                    }
                    break;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START:{
                switch (iControlType) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE:{
                        if (this.intersectsControlXpxsId == 4) {
                            isAdsorption = true;
                        }else {
                            isAdsorption = false;
                        }
                    }
                    break;
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH:{
                        if (this.intersectsControlXpxsId == 3) {
                            isAdsorption = true;
                        }else {
                            isAdsorption = false;
                        }
                    }
                    break;
                    default:{
                        isAdsorption = false;
                    }
                    break;
                }
            }
            break;
        }
        return isAdsorption;
    }
    
    /**
     * By default, the selected control is main when its table grade is lower than the target's.
     * For example, type 1 (grade 1) onto type 0 (grade 5) gives true. Type values outside 0..11
     * would throw ArrayIndexOutOfBoundsException. Two cases override the grade: a RELATIONS target
     * makes the result depend only on whether selected connector id is 3, and an operator onto a
     * READ/VALUE control that already has a main is never main.
     */
    private boolean isMainControl (VPProjectControlModel selectControl, VPProjectControlModel intersectsControl) {
        boolean isMainControl = false;
        int[] selectControlGrade = {5,1,2,4,3,2,2,2,3,4,1,1};
        int selectControlGradeType = selectControlGrade[selectControl.controlTypeStyle];
        int intersectsControlGradeType = selectControlGrade[intersectsControl.controlTypeStyle];
        if (selectControlGradeType < intersectsControlGradeType) {
            isMainControl = true;
        }

        int selectControlTypeStyle = selectControl.controlTypeStyle;
        int intersectsControlTypeStyle = intersectsControl.controlTypeStyle;
        switch (intersectsControlTypeStyle) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS: {
                if (this.selectControlXpxsId == 3) {
                    isMainControl = true;
                }else {
                    isMainControl = false;
                }
            }
            break;
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ:
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE:{
                if (selectControlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR) {
                    if (intersectsControl.getMainId() >0) {
                        isMainControl = false;
                    }
                }
            }
            break;
        }
        
        return isMainControl;
    }

    /**
     * Toggles connector id 1 of the given control between CONNECT_NO (open) and CONNECT_OFF
     * (closed), then refreshes its selectable state. The control must have a connector with id 1,
     * because the result is used without a null check.
     */
    private void operatorTopXpxsStyle (VPProjectControlModel controlModel, boolean isOpen) {
        VPProjectXPXSModel xpxsModel = controlModel.idToXpxsModel(1);
        if (isOpen) {
            xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_NO;
        }else {
            xpxsModel.connectStyle = VPProjectXPXSModel.ENUM_VPP_XPXS_CONNECT_OFF;
        }
        xpxsModel.judgeIsCanSelectAndConfig(controlModel);
    }
}
