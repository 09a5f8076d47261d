/*
 * Random idle and move state machine for a drone. START waits, STOP halts and clears strafe, and
 * MOVE steers toward the point the owner assigns to the drone's role until within 1 unit, then
 * drops back to STOP. Transitions are chance-based per update, and no state handles messages.
 */
package app.game.core.ai;

import app.effects.Drone;

import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public enum DroneState implements State<Drone> {
    START(){
        @Override
        public void update(Drone drone) {
            // random(50) is inclusive, so STOP follows with odds of 1 in 51 per update.
            int rand = MathUtils.random(50);
            if (rand == 10){
                drone.fsm.changeState(STOP);
            }
        }

        @Override
        public void enter(Drone drone) {

        }

        @Override
        public boolean onMessage(Drone drone, Telegram telegram) {
            return false;
        }

        @Override
        public void exit(Drone drone) {

        }

    },
    STOP(){
        @Override
        public void update(Drone drone) {

            // random(3) yields 0 to 3, so MOVE follows with odds of 1 in 4 per update.
            int rand = MathUtils.random(3);

            if (rand == 2){
                drone.fsm.changeState(MOVE);
            }
        }

        @Override
        public void enter(Drone drone) {
            drone.engaged = false;
            drone.strafeZ = 0;
            drone.strafeX = 0;
        }

        @Override
        public boolean onMessage(Drone drone, Telegram telegram) {
            return false;
        }

        @Override
        public void exit(Drone drone) {

        }

    },
    MOVE() {
        @Override
        public void update(Drone drone) {
            // Without an owner the strafe values from the last update stay as they are.
            if (drone.getOwner() == null){
                return;
            }

            // The target's y component is compared with the drone's world z.
            Vector2 orderPoint = drone.getOwner().getOrderTarget(drone.role);

            Vector3 pos = drone.position;

            // With dx and dz measured from drone to target, the angle is atan2(-dx, dz), so strafe
            // becomes the unit direction to the target scaled by bankAngle. For example, a target
            // 10 units along +x gives an angle of -PI/2, strafeX = bankAngle and strafeZ = 0.
            float angle = MathUtils.atan2(pos.x - orderPoint.x,
                    orderPoint.y - pos.z);

            drone.strafeX = -MathUtils.sin(angle) * drone.bankAngle;
            drone.strafeZ = MathUtils.cos(angle) * drone.bankAngle;

            drone.heading = angle;
            pos = drone.position;
            // This is a squared distance: below 1 means within 1 unit, and banking stays on beyond
            // about 54.8 units, the square root of 3000.
            float distance = Vector2.len2(pos.x - orderPoint.x, pos.z - orderPoint.y);
            if (distance < 1) {
                drone.fsm.changeState(STOP);
            }

            drone.banking = distance > 3000;
        }

        @Override
        public void enter(Drone drone) {
            drone.banking = true;
            // Strafe stays zero while bankAngle is 0.
            drone.bankAngle = 0f;
        }

        @Override
        public boolean onMessage(Drone drone, Telegram telegram) {
            return false;
        }

        @Override
        public void exit(Drone drone) {

        }

    }

}
