import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
    extends Canvas
    implements Runnable, PlayerListener
{
////////////////////////////////////////////////////////////////////////////////////////////////////
    private Image[] backImages        = null;
    private Image[] arrows            = null;
    private Vector vehicles;			// Sprite elements
    private int gap = 5;			// between vehicles

    /** Sees if 2 vehicles of the same group and direction have collided and pixi-fixes 'em */
    private void resolveCollision(int a, int b)
    {
	// Only pairs with b after a are handled, so each pair is resolved once. b is always the
	// vehicle repositioned, and a only ever has its flashTicks shortened.
	if (b <= a)
	    return;	// no collision
	if (((Sprite) vehicles.elementAt(b)).group != ((Sprite) vehicles.elementAt(a)).group)	// different group?
	    return;	// no collision
	if (((Sprite) vehicles.elementAt(b)).direction != ((Sprite) vehicles.elementAt(a)).direction) // diff. direction?
	    return;	// no collision

	int leftA, rightA, topA, bottomA;	// edges of the vehicle at index b
	int leftB, rightB, topB, bottomB;	// edges of the vehicle at index a
	int widthA = 0, heightA = 0;		// dimensions of the vehicle at index b

	// Subtracting the speed gives each vehicle's position before this tick's move. x and y act as
	// centres, since half the width or height is added or subtracted below.
	leftA = ((Sprite) vehicles.elementAt(b)).x - ((Sprite) vehicles.elementAt(b)).speedX;
	topA = ((Sprite) vehicles.elementAt(b)).y - ((Sprite) vehicles.elementAt(b)).speedY;
	leftB = ((Sprite) vehicles.elementAt(a)).x - ((Sprite) vehicles.elementAt(a)).speedX;
	topB = ((Sprite) vehicles.elementAt(a)).y - ((Sprite) vehicles.elementAt(a)).speedY;
    widthA = ((Sprite) vehicles.elementAt(b)).width;
    heightA = ((Sprite) vehicles.elementAt(b)).height;

	// Find the closest side of the intruding vehicle to the vehicle
	switch (((Sprite) vehicles.elementAt(b)).direction)
	{
	    case 0:	// east
		// Eastbound, b's front is its right edge and a's rear is its left edge. Example: a at x
		// 100 with width 20 and speed 0 has its rear at 90. With gap 5 and b width 16, b is set to
		// x 77.
		rightA = leftA + widthA / 2;
		leftB = leftB - ((Sprite) vehicles.elementAt(a)).width / 2;
		// Edges exactly touching (difference 0) match neither this test nor the overlap test
		// below, so such a pair is left as it is.
		if ((leftB - rightA) <= gap && leftB > rightA)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).x =
			(leftB - gap - ((Sprite) vehicles.elementAt(b)).width / 2);
		    ((Sprite) vehicles.elementAt(b)).speedX =
			((Sprite) vehicles.elementAt(a)).speedX;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).speedX == 0
			&& ((Sprite) vehicles.elementAt(a)).active)
		    {
			// Whole seconds since a started. The division truncates, so 5.9 seconds counts as 5.
			int flashingTime = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			// This only shortens, never lengthens. With 5 seconds elapsed and flashTicks 10,
			// flashTicks becomes 7.
			if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
			    ((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			return;
		    }
		}
		else if (leftB < rightA)	// vehicles have merged?
		{
		    // Advance both edges by this tick's speed. b is moved only if the two would still
		    // overlap after the move.
		    rightA += ((Sprite) vehicles.elementAt(b)).speedX;
		    leftB += ((Sprite) vehicles.elementAt(a)).speedX;
		    // The new x subtracts a's speed again, so b ends up gap pixels behind a's rear edge as
		    // it stood before the move.
		    if (rightA > leftB)	// moving east so adjust b to left of a
		    {
			((Sprite) vehicles.elementAt(b)).x =
			    (leftB - ((Sprite) vehicles.elementAt(a)).speedX - gap
			     - ((Sprite) vehicles.elementAt(b)).width / 2);
			((Sprite) vehicles.elementAt(b)).speedX =
			    ((Sprite) vehicles.elementAt(a)).speedX;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).speedX == 0
			    && ((Sprite) vehicles.elementAt(a)).active)
			{
			    int flashingTime = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
				((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			    return;
			}
		    }
		}
		break;
	    case 1:	// west
		// Westbound, b's front is its left edge and a's rear is its right edge. This mirrors the
		// eastbound case with the signs swapped.
		leftA = (leftA - ((Sprite) vehicles.elementAt(b)).width / 2);
		rightB = (leftB + ((Sprite) vehicles.elementAt(a)).width / 2);
		if ((leftA - rightB) <= gap && leftA > rightB)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).x =
			(rightB + gap + ((Sprite) vehicles.elementAt(b)).width / 2);
		    ((Sprite) vehicles.elementAt(b)).speedX =
			((Sprite) vehicles.elementAt(a)).speedX;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).speedX == 0
			&& ((Sprite) vehicles.elementAt(a)).active)
		    {
			int flashingTime = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
			    ((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			return;
		    }
		}
		else if (leftA < rightB)	// vehicles have merged?
		{
		    leftA += ((Sprite) vehicles.elementAt(b)).speedX;
		    rightB += ((Sprite) vehicles.elementAt(a)).speedX;
		    if (rightB > leftA)	// moving west so adjust b to right of a
		    {
			((Sprite) vehicles.elementAt(b)).x =
			    (rightB - ((Sprite) vehicles.elementAt(a)).speedX + gap
			     + ((Sprite) vehicles.elementAt(b)).width / 2);
			((Sprite) vehicles.elementAt(b)).speedX =
			    ((Sprite) vehicles.elementAt(a)).speedX;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).speedX == 0
			    && ((Sprite) vehicles.elementAt(a)).active)
			{
			    int flashingTime = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
				((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			    return;
			}
		    }
		}
		break;
	    case 2:	// south
		// Southbound works like eastbound, using y and height. Northbound (case 3) mirrors
		// westbound.
		bottomA = topA + ((Sprite) vehicles.elementAt(b)).height / 2;
		topB = (topB - ((Sprite) vehicles.elementAt(a)).height / 2);
		if ((topB - bottomA) <= gap && topB > bottomA)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).y =
			(topB - gap - ((Sprite) vehicles.elementAt(b)).height / 2);
		    ((Sprite) vehicles.elementAt(b)).speedY =
			((Sprite) vehicles.elementAt(a)).speedY;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).speedY == 0
			&& ((Sprite) vehicles.elementAt(a)).active)
		    {
			int flashingTime = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
			    ((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			return;
		    }
		}
		else if (topB < bottomA)	// vehicles have merged?
		{
		    bottomA += ((Sprite) vehicles.elementAt(b)).speedY;
		    topB += ((Sprite) vehicles.elementAt(a)).speedY;
		    if (bottomA > topB)	// moving south so adjust b to top of a
		    {
			((Sprite) vehicles.elementAt(b)).y =
			    (topB - ((Sprite) vehicles.elementAt(a)).speedY - gap
			     - ((Sprite) vehicles.elementAt(b)).height / 2);
			((Sprite) vehicles.elementAt(b)).speedY =
			    ((Sprite) vehicles.elementAt(a)).speedY;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).speedY == 0
			    && ((Sprite) vehicles.elementAt(a)).active)
			{
			    int flashingTime = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
				((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			    return;
			}
		    }
		}
		break;
	    case 3:	// north
		topA = (topA - ((Sprite) vehicles.elementAt(b)).height / 2);
		bottomB = (topB + ((Sprite) vehicles.elementAt(a)).height / 2);
		if ((topA - bottomB) <= gap && topA > bottomB)	// closer than gap
		{
		    ((Sprite) vehicles.elementAt(b)).y =
			(bottomB + gap + ((Sprite) vehicles.elementAt(b)).height / 2);
		    ((Sprite) vehicles.elementAt(b)).speedY =
			((Sprite) vehicles.elementAt(a)).speedY;
		    // if stopped behind an active vehicle, cap its remaining time to 2 seconds
		    if (((Sprite) vehicles.elementAt(b)).speedY == 0
			&& ((Sprite) vehicles.elementAt(a)).active)
		    {
			int flashingTime = (int) ((System.currentTimeMillis() -
						   ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
			    ((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			return;
		    }
		}
		else if (topA < bottomB)	// vehicles have merged?
		{
		    topA += ((Sprite) vehicles.elementAt(b)).speedY;
		    bottomB += ((Sprite) vehicles.elementAt(a)).speedY;
		    if (bottomB > topA)	// moving north so adjust b to bottom of a
		    {
			((Sprite) vehicles.elementAt(b)).y =
			    (bottomB - ((Sprite) vehicles.elementAt(a)).speedY + gap
			     + ((Sprite) vehicles.elementAt(b)).height / 2);
			((Sprite) vehicles.elementAt(b)).speedY =
			    ((Sprite) vehicles.elementAt(a)).speedY;
			// if stopped behind an active vehicle, cap its remaining time to 2 seconds
			if (((Sprite) vehicles.elementAt(b)).speedY == 0
			    && ((Sprite) vehicles.elementAt(a)).active)
			{
			    int flashingTime = (int) ((System.currentTimeMillis() -
						       ((Sprite) vehicles.elementAt(a)).startTime) / 1000);
			    if (((Sprite) vehicles.elementAt(a)).flashTicks - flashingTime > 2)
				((Sprite) vehicles.elementAt(a)).flashTicks = flashingTime + 2;
			}
		    }
		}
		break;
	    // Directions other than 0 to 3 get no correction.
	    default:
		break;
	}
    }
}
