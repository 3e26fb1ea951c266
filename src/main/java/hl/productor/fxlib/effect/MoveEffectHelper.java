/*
 * Pans and zooms an image over time: each frame builds a matrix from a start offset and zoom plus
 * per-unit velocities scaled by alpha, then draws the input texture through it. The static helpers
 * plan that motion for a whole video track. prepareTracks sorts the track's nodes by start time
 * and attaches this effect to image inputs. It writes start and velocity values per node through
 * addParams, and setSources parses them back. Each node's start values are the previous keyframe
 * advanced by the previous node's duration, so motion carries on across clips.
 */
package hl.productor.fxlib.effect;

import android.opengl.Matrix;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;
import hl.productor.fxlib.VideoTrack;

public class MoveEffectHelper extends ShaderEffect {

		RectMesh mesh = new RectMesh(2.0f, 2.0f);
		
        //Fill animation, zoom in and out
        String vertexSource = 
			"uniform mat4 matrix;\n" + 
			"void main(){\n" +
				"vec4 pos=vec4(hlv_position.xyz,1);\n"+
				"pos.z*=0.001;\n" +
				"pos=matrix*pos;\n" +
				"float uvx=hlv_texcoord.x*target_fix.x;\n" +
				"float uvy=hlv_texcoord.y*target_fix.y;\n" +
				"gl_Position=pos;\n"+
				"hlf_texcoord=vec2(uvx,uvy);\n"+
			"}\n";
		
        GlShaderProgram shader = new GlShaderProgram(vertexSource,"");

        /**
         * Position and zoom at alpha 0; the move fields below are added per unit of alpha, and
         * setSources replaces all six.
         */
        float startX = 0.0f;
        float startY = 0.0f;
        float startZoom = 1.0f;

        float moveX = 0.01f;
        float moveY = 0.01f;
        float zoom = -0.01f;

        boolean flag = false;
        int count = 0;

        float[] matrix = new float[16];

        /**
         * Velocity magnitude read by getKeyframes; it is shared by every instance and rewritten by
         * every buildKeyframe call.
         */
        private static float step = 0.02f;

        /**
         * Example: t=4 sets step to 0.04; type 2 with i=1 gives row {0,0,-0.04}, so startZoom is
         * 1+0.04*4=1.16, shrinking to 1.0 after 4 units.
         */
        public static float[] buildKeyframe(float t,int i,int effectType){
            float[] value = new float[6];
            step = 0.08f * 2 / t;
        	// Called after step is set so the rows carry the new step.
        	float[][] keys = getKeyframes(effectType);
        	// The keyframe counter wraps, so rows cycle in order.
        	i = i % keys.length;
        	value[0] = 0;
        	value[1] = 0;
        	// Start zoom is 1 plus the total travel over t, so a shrinking zoom ends at 1 instead
        	// of going below it.
        	value[2] = 1.00f + Math.abs(keys[i][0]) * t + Math.abs(keys[i][1]) * t + Math.abs(keys[i][2]) * t;
        	value[3] = keys[i][0];
        	value[4] = keys[i][1];
        	value[5] = keys[i][2];
        	return value;
        }
        
        /**
         * Moves position and zoom linearly by velocity times timespan; velocities are copied
         * unchanged.
         */
        public static float[] advance(float[] keyframe,float timespan){
            float[] value = new float[6];
        	value[0] = keyframe[0] + keyframe[3] * timespan;
        	value[1] = keyframe[1] + keyframe[4] * timespan;
        	value[2] = keyframe[2] + keyframe[5] * timespan;
        	
        	value[3] = keyframe[3];
        	value[4] = keyframe[4];
        	value[5] = keyframe[5];
        	return value;
        }
        
        /**
         * Stores the six values as strings under keyframe slot key; prepareTracks uses 1 and 11,
         * and setSources parses them back into the fields.
         */
        public static void addParams(ShaderEffect effect,float[] value,FxNode node,int key){
        	
        	node.addStringParam(effect,key,"startX", "" + value[0]);
        	node.addStringParam(effect,key, "startY","" + value[1]);
        	node.addStringParam(effect,key, "startZoom",""+value[2]);

        	node.addStringParam(effect,key, "moveX","" + value[3]);
        	node.addStringParam(effect,key, "moveY","" + value[4]);
        	node.addStringParam(effect,key, "zoom",""+value[5]);
        }
        
        /**
         * Example: startZoom 1.16, zoom -0.04, alpha 2 gives cz 1.08.
         */
        void updateMatrix(float alpha) {

            Matrix.setIdentityM(matrix, 0);

            float cx = startX + moveX * alpha;
            float cy = startY + moveY * alpha;
            float cz = startZoom + zoom * alpha;
            // Translate then scale makes vertices scale about the mesh centre first, so the offset
            // itself is not scaled.
            Matrix.translateM(matrix, 0, cx, cy, 0);
            Matrix.scaleM(matrix, 0, cz, cz, 1);
        }

        @Override
        protected void updateValue(float alpha)
        {
        	// The matrix comes from the inherited alpha field and must be uploaded before
        	// mesh.draw to affect this frame.
        	updateMatrix(this.alpha);
        	shader.updateTargetSize();
            shader.bindTexture(0, inputs[0]);
            
            shader.setUniformMatrix4("matrix", matrix);
            
            mesh.draw();
            shader.disable();
        }

        @Override
        public void setSources(String name, String key)
        {
            // Unknown names are ignored; a non-numeric value makes parseFloat throw
            // NumberFormatException.
            if (name == "startX") {
                startX = Float.parseFloat(key);
            }
            else if (name == "startY") {
                startY = Float.parseFloat(key);
            }
            else if (name == "startZoom") {
                startZoom = Float.parseFloat(key);
            }
            else if (name == "moveX") {
                moveX = Float.parseFloat(key);
            }
            else if (name == "moveY") {
                moveY = Float.parseFloat(key);
            }
            else if (name == "zoom") {
                zoom = Float.parseFloat(key);
            }
        }

	/**
	 * Pairs a start time with the node's track index so sorting keeps the way back to the node.
	 */
	static class SortEntry
    {
    	SortEntry(float key,int index){
    		this.key = key;
    		this.index = index;
    	}
        public float key;
        public int index;
    };
    /**
     * Sums the clip at startPos and up to two following clips. The next clip counts if either of
     * the pair is active. A third is reached only when the current clip is active, and counts only
     * if active too. Example: active 2, inactive 1, active 3 gives 6, while inactive 1, active 2
     * gives 3.
     */
    static float sumDurations(Vector<SortEntry> group,VideoTrack videoTrack,int startPos){
    	int iend1 = startPos + 1;
    	int iend2 = startPos + 2;
    	int count = group.size();
    	// Positions past the end become -1 to mark no such clip.
    	if(iend1>=count){
    		iend1 = -1;
    	}
    	if(iend2>=count){
    		iend2 = -1;
    	}
    	float sum = 0;
    	FxNode node = videoTrack.getTrack(group.get(startPos).index);
    	boolean curIsActive = node.isActive();
    	sum += node.getEndTime() - node.getStartTime();

    	if(iend1<0){
    		return sum;
    	}
    	node = videoTrack.getTrack(group.get(iend1).index);
    	boolean n1Active = node.isActive();
    	if(curIsActive || n1Active){
    		sum += (node.getEndTime() - node.getStartTime());
    	}else{
    		return sum;
    	}
    	if(!curIsActive && n1Active){
    		return sum;
    	}
    	if(iend2<0){
    		return sum;
    	}
    	node = videoTrack.getTrack(group.get(iend2).index);
    	if(!node.isActive()){
    		return sum;
    	}
    	sum += (node.getEndTime() - node.getStartTime());
    	return sum;
    }
    /**
     * Always returns true.
     */
    public static boolean prepareTracks(MoveEffectHelper helper,VideoTrack videoTrack,MediaPinList pinList,int effectType){
    	//sort by time;
    	int count = videoTrack.getTrackCount();
    	Vector<SortEntry> group = new Vector<SortEntry>();
    	
    	for(int i = 0;i < count;++i){
    		FxNode node = videoTrack.getTrack(i);
   			float k = node.getStartTime();
   			SortEntry entry = new SortEntry(k,i);
   			group.add(entry);
    	}
    	// Collections.sort is stable, so equal start times keep track order.
    	Collections.sort(group,new EntryComparator());
    	
    	// lastkey holds the latest keyframe and timespan the previous node's duration, used to
    	// continue motion into the next node.
    	float[] lastkey = {0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};
    	int k = 0;
    	float timespan = 0;
    	
    	// Starts true so a leading inactive node builds a fresh keyframe instead of advancing the
    	// zero key.
    	boolean lastInactive = true;
    	
    	for(int i = 0;i < count;++i){
    		int index = group.get(i).index;
    		FxNode node = videoTrack.getTrack(index);
    		FxFrame input0 = node.getTexture(0);
    		FxFrame input1 = node.getTexture(1);
    		
    		MediaPin pin0 = pinList.findPinByEffect(input0);
    		MediaPin pin1 = pinList.findPinByEffect(input1);
    		
    		// Active node: both image inputs get the overlay. Slot 1 continues the previous
    		// motion; slot 11 starts a new keyframe spanning sumDurations.
    		if(node.isActive()){
    			if(pin0!=null && pin0.getMediaType() == MediaType.Image){
    				node.setOverlay(0, helper);
    			}
    			if(pin1!=null && pin1.getMediaType() == MediaType.Image){
    				node.setOverlay(1, helper);
    			}
    			float[] value0 = advance(lastkey,timespan);
    			addParams(helper, value0, node, 1);
    			float sum = sumDurations(group,videoTrack,i);
    			float[] value1 = buildKeyframe(sum,k,effectType);
    			addParams(helper, value1, node,11);
    			lastkey = value1.clone();
    			timespan = node.getEndTime() - node.getStartTime();
    			++k;
    			lastInactive = false;
    		}else{
    			if(pin0!=null && pin0.getMediaType() == MediaType.Image){
    				node.setOverlay(0, helper);
    			}
    			if(lastInactive){
        			float sum = sumDurations(group,videoTrack,i);
    				float[] value = buildKeyframe(sum,k,effectType);
    				addParams(helper, value, node, 1);
    				lastkey = value.clone();
    				++k;
    			}else{
    				float[] value = advance(lastkey,timespan);
    				addParams(helper, value, node, 1);
    				lastkey = value.clone();
    			}
    			timespan = node.getEndTime() - node.getStartTime();
    			lastInactive = true;
    		}
    	}
    	return true;
    }
    /**
     * Orders entries by ascending start time; equal keys compare as 0.
     */
    static class EntryComparator implements Comparator{
        @Override
        public int compare(Object lhs,Object rhs)
        {
            return compareEntries((SortEntry)lhs,(SortEntry)rhs);
        }

        public int compareEntries(SortEntry lhs,SortEntry rhs)
        {
            if(lhs.key < rhs.key)
            {
                return -1;
            }
            else if(lhs.key > rhs.key)
            {
                return 1;
            }
            return 0;
        }
    }
    
    /**
     * Rows are x, y and zoom velocities. Type 0 stays still, type 3 drifts x at -0.06 per unit,
     * and type 2 and every other type alternate zoom in and out by step.
     */
    public static float[][] getKeyframes(int type){
    	float[][] keys;
        switch (type) {
        case 0:
            keys = new float[][]{

					{0,0,0}
            };
            break;
        case 2:
            keys = new float[][]{
            		{0,0,step},{0,0,-step},{0,0,step},{0,0,-step},

            };
            break;
        case 3:
            keys = new float[][]{

					{-0.06f,0,0}
            };
            break;
        default:
            keys = new float[][]{
            		{0,0,step},{0,0,-step},{0,0,step},{0,0,-step},

            };
            break;
		}
        
        return keys;
    }
};
